/*
 * Singleton FXML view for the agent details pane; getPresenter narrows the presenter to
 * AgentDetailsController so callers can reach its agent property.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AgentDetailsView extends PelmedorFXMLView {

    @Inject
    public AgentDetailsView(CrmShell shell) {
        super(shell);
    }

    @Override
    public AgentDetailsController getPresenter() {
        return (AgentDetailsController) super.getPresenter();
    }
}
