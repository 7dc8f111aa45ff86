/*
 * Singleton FXML view for the agent statistics screen; it is built with the CRM shell and returns
 * its presenter typed as AgentStatsController.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AgentStatsView extends PelmedorFXMLView {

    @Inject
    public AgentStatsView(CrmShell shell) {
        super(shell);
    }

    @Override
    public AgentStatsController getPresenter() {
        // The cast holds only if the FXML's controller is an AgentStatsController.
        return (AgentStatsController) super.getPresenter();
    }
}
