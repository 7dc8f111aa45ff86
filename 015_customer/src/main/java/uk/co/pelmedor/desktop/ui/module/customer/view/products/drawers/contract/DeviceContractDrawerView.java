/*
 * A singleton drawer for device contracts that just passes the shell to its non-energy parent.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class DeviceContractDrawerView extends NonEnergyContractDrawerView {

    @Inject
    public DeviceContractDrawerView(CrmShell shell) {
        super(shell);
    }

}
