/*
 * Singleton FXML view for the certificate list. getController casts the presenter, so the
 * presenter must be a CertificatesListController or the cast throws.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.search;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CertificatesListView extends PelmedorFXMLView {

	@Inject
	public CertificatesListView(CrmShell shell) {
		super(shell);
	}

	public CertificatesListController getController() {
		return (CertificatesListController) getPresenter();
	}

}
