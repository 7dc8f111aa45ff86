/*
 * Defines the broker module's toolbar as one shared instance, passing the shell window, the broker
 * module and a cell source to the session-aware toolbar superclass.
 */
package uk.co.pelmedor.desktop.ui.module.broker.toolbar;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerInstanceSession;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerManagementModule;

@Singleton
public class BrokerToolBar extends CrmModuleToolBarWithSessionSupport<BrokerManagementModule, BrokerInstanceSession> {
    @Inject
    public BrokerToolBar(CrmShell mainWindow, BrokerManagementModule module, Provider<BrokerInstanceSessionStripCell> cellFactory) {
        super(mainWindow, module, cellFactory);
        // Lets stylesheets target this toolbar by class.
        this.getStyleClass().add("broker-toolbar");
    }
}
