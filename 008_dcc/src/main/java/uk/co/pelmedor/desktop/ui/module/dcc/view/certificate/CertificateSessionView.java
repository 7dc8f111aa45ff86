/*
 * Singleton view that shows whichever certificate session the DCC module has selected. It binds
 * its session property to the module's property, so it follows selection changes, and it adds its
 * own style class.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.dcc.CertificateSession;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCModule;

@Singleton
public class CertificateSessionView extends SessionView<CertificateSession> {

	@Inject
	public CertificateSessionView(CrmShell shell, DCCModule module) {
		super(shell);

		sessionProperty().bind(module.selectedCertificateSessionProperty());

		getStyleClass().add("certificate-session-view");
	}

}
