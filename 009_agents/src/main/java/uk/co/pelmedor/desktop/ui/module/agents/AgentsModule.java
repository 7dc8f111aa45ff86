/*
 * Registers the Agents module with the shell: its name, the agent icon, one stylesheet and a view
 * obtained from the shell.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModule;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class AgentsModule extends CrmModule<AgentsModule> {

  public AgentsModule() {
    super("Agents");
  }

  @Override
  public Ikon getIkon() {
    return CrmIcon.AGENT;
  }

  @Override
  public List<String> getModuleStylesheets() {
    List<String> stylesheets = new ArrayList<>();
    // getResource returns null when agents.css is not found beside this class, so toExternalForm
    // would then throw.
    stylesheets.add(AgentsModule.class.getResource("agents.css").toExternalForm());
    return stylesheets;
  }

  @Override
  public boolean isImplemented() {
    return true;
  }

  @Override
  public AgentsModuleView createView() {
    return getShell().getInstance(AgentsModuleView.class);
  }

}
