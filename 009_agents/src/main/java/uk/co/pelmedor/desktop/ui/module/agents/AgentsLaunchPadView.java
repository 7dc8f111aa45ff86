/*
 * FXML-backed view for the agents launch pad. getController casts its presenter to
 * AgentsLaunchPadController so module code can call loadData.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AgentsLaunchPadView extends PelmedorFXMLView {

  @Inject
  public AgentsLaunchPadView(CrmShell shell) {
    super(shell);
  }

  public AgentsLaunchPadController getController() {
    return (AgentsLaunchPadController) getPresenter();
  }
}
