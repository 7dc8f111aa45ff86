package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

/**
 * View for pane controller that shows revenue management
 */
@Singleton
public class RevenueManagementPaneView extends PelmedorFXMLView {

    /**
     * Construct view
     *
     * @param shell shell
     */
    @Inject
    public RevenueManagementPaneView(CrmShell shell) {
        super(shell);
    }

    /**
     * Get pane controller for revenue management
     *
     * @return {@link RevenueManagementPaneController}
     */
    public RevenueManagementPaneController getController() {
        // The cast holds only while the FXML loaded for this view names
        // RevenueManagementPaneController as its controller; any other presenter type throws
        // ClassCastException here.
        return (RevenueManagementPaneController) super.getPresenter();
    }

}
