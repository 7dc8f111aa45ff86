/*
 * A device session type for quotations that adds nothing to its base.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.device;

import uk.co.pelmedor.desktop.ui.module.product.device.DeviceSession;

public class DeviceQuotationSession extends DeviceSession {
}
