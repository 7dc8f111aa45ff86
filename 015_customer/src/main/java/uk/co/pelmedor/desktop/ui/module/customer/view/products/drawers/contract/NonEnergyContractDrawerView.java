/*
 * Drawer for non-energy contracts; it adds no tabs and only tags the drawer with its own CSS style
 * class.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class NonEnergyContractDrawerView extends ContractDrawerView {

    @Inject
    public NonEnergyContractDrawerView(CrmShell shell) {
        super(shell);

        getStyleClass().add("non-energy-supply-drawer-view");
    }
}
