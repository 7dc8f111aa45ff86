/*
 * Singleton toolbar for the DCC module that works with DCC sessions of any type arguments. It
 * passes the superclass a provider of DCCSessionStripCell, so strip cells come from the injector,
 * and it adds its own style class.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.toolbar;

import com.google.inject.Inject;

import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCModule;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCSession;

@Singleton
public class DCCModuleToolBar extends CrmModuleToolBarWithSessionSupport<DCCModule, DCCSession<?,?>> {

	@Inject
	public DCCModuleToolBar(CrmShell shell, DCCModule module, Provider<DCCSessionStripCell> cellProvider) {
		super(shell, module, cellProvider);
		getStyleClass().add("dcc-toolbar");
	}

}
