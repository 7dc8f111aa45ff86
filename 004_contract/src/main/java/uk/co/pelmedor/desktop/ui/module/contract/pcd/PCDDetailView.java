/*
 * Singleton FXML view for the contract definition detail pane, created with the shell.
 * getController casts its presenter to PCDDetailController.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class PCDDetailView extends PelmedorFXMLView {

    @Inject
    public PCDDetailView(CrmShell shell) {
        super(shell);
    }

    public PCDDetailController getController() {
        return (PCDDetailController) getPresenter();
    }
}
