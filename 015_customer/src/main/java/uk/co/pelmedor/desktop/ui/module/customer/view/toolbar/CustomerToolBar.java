/*
 * Singleton toolbar for the customer module, built on the shared toolbar base that supports
 * sessions. Injection supplies the shell, the module and a Provider of CustomerSessionStripCell,
 * so the base can obtain strip cells on demand instead of receiving one cell instance.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.toolbar;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

@Singleton
public class CustomerToolBar extends CrmModuleToolBarWithSessionSupport<CustomerManagementModule, CustomerSession> {

    @Inject
    public CustomerToolBar(CrmShell shell, CustomerManagementModule module, Provider<CustomerSessionStripCell> cellProvider) {
        super(shell, module, cellProvider);
        getStyleClass().add("customer-toolbar");
    }
}
