/*
 * Singleton view for the customer overview, built on the shell's PelmedorFXMLView; it gives
 * callers its presenter typed as a CustomerOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CustomerOverviewView extends PelmedorFXMLView {
	
	@Inject
	public CustomerOverviewView(CrmShell shell) {
		super(shell);
	}
	
	public CustomerOverviewController getController () {
		// The cast throws ClassCastException if the presenter set up by the base class is of
		// another type.
		return (CustomerOverviewController) getPresenter ();
	}
}
