/*
 * Container for device sessions. The displayed session is bound to the module's selected device
 * session, and the style class lets stylesheets target this view.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class DeviceSessionView extends SessionView<DeviceSession> {

  @Inject
  public DeviceSessionView(CrmShell shell, ProductManagementModule module) {
    super(shell);

    sessionProperty().bind(module.selectedDeviceSessionProperty());
    getStyleClass().add("device-session-view");
  }
}
