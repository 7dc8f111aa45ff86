/*
 * A singleton FXML view, built with the injected CrmShell, that hands out its presenter as a
 * BrokerOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.broker.overview;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BrokerOverviewView extends PelmedorFXMLView {

	@Inject
	public BrokerOverviewView(CrmShell shell) {
		super(shell);
	}

	public BrokerOverviewController getController() {
		// The cast assumes the presenter is a BrokerOverviewController; any other type throws
		// ClassCastException.
		return (BrokerOverviewController) getPresenter();
	}
}
