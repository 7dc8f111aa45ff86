/*
 * A singleton BrokerFilesView, built with the injected CrmShell, that hands out its presenter as a
 * SingleBrokerFilesController.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.broker.files.BrokerFilesView;

@Singleton
public class SingleBrokerFilesView extends BrokerFilesView {

	@Inject
	public SingleBrokerFilesView(CrmShell shell) {
		super(shell);
	}

	@Override
	public SingleBrokerFilesController getController() {
		// The cast assumes the presenter is a SingleBrokerFilesController; any other presenter
		// type throws ClassCastException.
		return (SingleBrokerFilesController) getPresenter();
	}
}
