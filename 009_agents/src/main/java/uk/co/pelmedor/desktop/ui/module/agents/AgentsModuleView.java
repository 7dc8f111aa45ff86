/*
 * Lays out the agents module with the toolbar on top and the launch pad in the center. A start
 * page refresh first runs the base refresh, then reloads all agent references through the launch
 * pad controller.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.google.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;

public class AgentsModuleView extends CrmModuleView<AgentsModule> {

  private final AgentsLaunchPadView launchPadView;

  @Inject
  public AgentsModuleView(AgentsModule module, AgentsModuleToolBar toolBar, AgentsLaunchPadView launchPadView) {
    super(module);

    this.launchPadView = launchPadView;

    setTop(toolBar);
    setCenter(launchPadView.getView());
  }

  @Override
  protected void refreshStartPage() {
    super.refreshStartPage();
    launchPadView.getController().loadData();
  }

}
