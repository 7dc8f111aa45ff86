/*
 * Side bar for a certificate session. It sets its status from the certificate's status and its
 * name from the certificate id with a hash in front, so id 42 shows as "#42".
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.desktop.ui.module.dcc.CertificateSession;

public class CertificateSideBar extends SmallSideBar<CertificateSession, CertificateData, CertificateStatus> {

	@Override
	protected void loadData(CertificateData modelObject) {
		setStatus(modelObject.getStatus());

		setName("#" + modelObject.getId());
	}

}
