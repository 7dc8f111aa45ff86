/*
 * Product side bar specialised to device sessions; as a singleton, one instance is shared.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.desktop.ui.module.product.ProductSideBar;

@Singleton
public class DeviceSideBar extends ProductSideBar<DeviceSession, Device> {
}
