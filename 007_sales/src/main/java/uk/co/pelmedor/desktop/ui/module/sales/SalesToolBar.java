/*
 * The one sales-module tool bar: it passes the shell, the sales module and a provider of session
 * strip cells to its session-aware base class, then adds a style class of its own.
 */
package uk.co.pelmedor.desktop.ui.module.sales;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;

@Singleton
public class SalesToolBar extends CrmModuleToolBarWithSessionSupport<SalesManagementModule, Session<?, ?>> {

    @Inject
    public SalesToolBar(CrmShell shell,
                        SalesManagementModule module,
                        Provider<SalesSessionStripCell> cellProvider) {
        super(shell, module, cellProvider);
        getStyleClass().add("sales-toolbar");
    }
}
