/*
 * Specializes the generic session strip cell for broker instance sessions, so the injector can
 * build cells bound to the broker management module.
 */
package uk.co.pelmedor.desktop.ui.module.broker.toolbar;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerInstanceSession;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerManagementModule;

public class BrokerInstanceSessionStripCell extends SessionStripCell<BrokerInstanceSession> {
    /**
     * The injector supplies the module, which is only forwarded to the superclass.
     */
    @Inject
    public BrokerInstanceSessionStripCell(BrokerManagementModule module) {
        super(module);
    }
}
