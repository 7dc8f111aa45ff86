/*
 * Singleton FXML view for the contract definition overview panel, created with the shell.
 * getController casts its presenter to PCDOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class PCDOverviewView extends PelmedorFXMLView {

    @Inject
    public PCDOverviewView(CrmShell shell) {
        super(shell);
    }

    public PCDOverviewController getController() {
        return (PCDOverviewController) getPresenter();
    }
}
