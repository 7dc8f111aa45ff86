/*
 * An FXML-backed view for the billing group settings form; getController returns the parent's
 * presenter, cast to SettingsController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class SettingsView extends PelmedorFXMLView {

	@Inject
	public SettingsView(CrmShell shell) {
		super(shell);
	} // ctor()

	public SettingsController getController() {
		return (SettingsController) super.getPresenter();
	} // getController()

} // class
