/*
 * Session page titled "Debt" with the debt-management icon; it loads no data and adds no content
 * of its own.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class DebtPage extends SessionPage<CustomerLite> {
    public DebtPage() {
        super("Debt");
        setIcon(CrmIcon.MODULE_DEBT_MANAGEMENT);
    }
}
