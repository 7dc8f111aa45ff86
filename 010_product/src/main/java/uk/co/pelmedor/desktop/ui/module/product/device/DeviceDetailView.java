/*
 * FXML-backed view for the device detail page. getController casts the presenter, which throws
 * unless the presenter is a DeviceDetailController.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class DeviceDetailView extends PelmedorFXMLView {

  @Inject
  public DeviceDetailView(CrmShell shell) {
    super(shell);
  }

  public DeviceDetailController getController() {
    return (DeviceDetailController) getPresenter();
  }
}
