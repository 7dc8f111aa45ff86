/*
 * FXML-backed view for the device overview panel. getController casts the presenter, which throws
 * unless the presenter is a DeviceOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class DeviceOverviewView extends PelmedorFXMLView {

  @Inject
  public DeviceOverviewView(CrmShell shell) {
    super(shell);
  }

  public DeviceOverviewController getController() {
    return (DeviceOverviewController) getPresenter();
  }
}
