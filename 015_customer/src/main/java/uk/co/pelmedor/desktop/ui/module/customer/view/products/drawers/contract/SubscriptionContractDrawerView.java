/*
 * Subscription contract drawer, declared a singleton, that adds nothing to its non-energy parent
 * and passes the shell straight through.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class SubscriptionContractDrawerView extends NonEnergyContractDrawerView {

    @Inject
    public SubscriptionContractDrawerView(CrmShell shell) {
        super(shell);
    }
}
