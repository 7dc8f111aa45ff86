/*
 * A singleton FXML view backed by the CrmShell. getPresenter casts the loaded presenter to
 * AgentContactsController, so callers can set the agent directly.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AgentContactsView extends PelmedorFXMLView {

    @Inject
    public AgentContactsView(CrmShell shell) {
        super(shell);
    }

    @Override
    public AgentContactsController getPresenter() {
        return (AgentContactsController) super.getPresenter();
    }

}
