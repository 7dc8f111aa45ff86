/*
 * Singleton view with no logic of its own, which only passes the injected CRM shell to its
 * PelmedorFXMLView superclass.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AccountsDebtView extends PelmedorFXMLView {

    @Inject
    public AccountsDebtView(CrmShell shell) {
        super(shell);
    }
}
