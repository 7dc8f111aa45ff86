/*
 * Singleton FXML-backed view whose presenter is the broker files controller, returned by
 * getController through a cast.
 */
package uk.co.pelmedor.desktop.ui.module.broker.files;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BrokerFilesView extends PelmedorFXMLView {
  @Inject
  public BrokerFilesView(CrmShell shell) {
    super(shell);
  }

  public BrokerFilesController getController() {
    return (BrokerFilesController) getPresenter();
  }
}
