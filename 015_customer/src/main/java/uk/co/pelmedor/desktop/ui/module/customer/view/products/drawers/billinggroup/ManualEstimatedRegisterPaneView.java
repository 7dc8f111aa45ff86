/*
 * Injectable view for the pane, built with the CrmShell; getController casts the presenter held by
 * PelmedorFXMLView to ManualEstimatedRegisterPaneController for callers.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ManualEstimatedRegisterPaneView extends PelmedorFXMLView {

	@Inject
	public ManualEstimatedRegisterPaneView(CrmShell crmShell) {
		super(crmShell);
	}

	public ManualEstimatedRegisterPaneController getController() {
		return (ManualEstimatedRegisterPaneController) getPresenter();
	}

}
