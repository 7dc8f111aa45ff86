/*
 * The one device quotation session view. Its session property is bound to the device quotation
 * session the sales module has selected, so it always shows that session.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.device;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.device.DeviceSession;
import uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;

@Singleton
public class DeviceQuotationSessionView extends SessionView<DeviceSession> {

    @Inject
    public DeviceQuotationSessionView(CrmShell shell, SalesManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedDeviceQuotationSessionProperty());
        getStyleClass().add("device-session-view");
    }
}
