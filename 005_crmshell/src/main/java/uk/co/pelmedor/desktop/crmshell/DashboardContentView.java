/*
 * FXML-based dashboard view; getController casts the presenter to DashboardContentController.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;

public class DashboardContentView extends PelmedorFXMLView {

    @Inject
    public DashboardContentView(CrmShell shell) {
        super(shell);
    }

    @Override
    public DashboardContentController getController() {
        return (DashboardContentController) getPresenter();
    }
}
