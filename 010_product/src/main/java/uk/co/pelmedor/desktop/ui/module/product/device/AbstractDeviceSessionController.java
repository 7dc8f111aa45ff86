/*
 * Base class shared by the device session controllers. It supplies the injected products service
 * and product management module to subclasses, typed to Device as the model and DeviceSession as
 * the session.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

public abstract class AbstractDeviceSessionController extends SessionController<Device, DeviceSession> {

  @Inject
  protected ProductsService productsService;

  @Inject
  protected ProductManagementModule module;

}
