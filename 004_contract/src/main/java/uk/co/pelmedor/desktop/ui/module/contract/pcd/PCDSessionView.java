/*
 * Singleton view that always shows the PCD session the contract management module has selected, by
 * binding its session property to the module's, and it adds a style class for CSS.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.contract.ContractManagementModule;

@Singleton
public class PCDSessionView extends SessionView<PCDSession> {

    @Inject
    public PCDSessionView(CrmShell shell, ContractManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedPCDSessionProperty());
        getStyleClass().add("pcd-session-view");
    }
}
