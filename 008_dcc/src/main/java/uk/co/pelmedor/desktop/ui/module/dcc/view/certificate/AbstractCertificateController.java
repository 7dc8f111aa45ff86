/*
 * Base controller for the certificate session views, tying SessionController to CertificateData
 * models and CertificateSession sessions, with an empty default loadData.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.dcc.CertificateSession;

public abstract class AbstractCertificateController extends SessionController<CertificateData, CertificateSession> {

    @Override
    protected void loadData(CertificateData modelObject) {

    }
}
