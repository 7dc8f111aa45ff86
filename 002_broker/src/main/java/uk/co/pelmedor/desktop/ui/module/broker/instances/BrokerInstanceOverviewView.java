/*
 * FXML view for the broker instance overview, created once with the shell; getController casts the
 * loaded presenter to BrokerInstanceOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BrokerInstanceOverviewView extends PelmedorFXMLView {

	@Inject
	public BrokerInstanceOverviewView(CrmShell shell) {
		super(shell);
	}

	public BrokerInstanceOverviewController getController() {
		return (BrokerInstanceOverviewController) getPresenter();
	}
}
