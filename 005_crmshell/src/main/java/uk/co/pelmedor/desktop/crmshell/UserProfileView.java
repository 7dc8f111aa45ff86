/*
 * Singleton view built on the injected CrmShell that exposes its presenter as a
 * UserProfileController.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class UserProfileView extends PelmedorFXMLView {

	@Inject
	public UserProfileView(CrmShell shell) {
		super(shell);
	}

	public UserProfileController getController() {
		return (UserProfileController) getPresenter();
	}
}
