/*
 * Toolbar for the agents module with its own style class. The left item list is cleared after the
 * base constructor runs, so none of the items placed there show.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.google.inject.Inject;

import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBar;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class AgentsModuleToolBar extends CrmModuleToolBar<AgentsModule> {

  @Inject
  public AgentsModuleToolBar(CrmShell shell, AgentsModule module) {
    super(shell, module);
    getStyleClass().add("agents-toolbar");

    getLeftItems().clear();
  }
}
