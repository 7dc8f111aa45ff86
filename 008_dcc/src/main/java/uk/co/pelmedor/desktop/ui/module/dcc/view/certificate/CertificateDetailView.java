/*
 * Injectable singleton view for the certificate detail screen; getController casts the base view's
 * presenter to CertificateDetailController.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CertificateDetailView extends PelmedorFXMLView {

    @Inject
    public CertificateDetailView(CrmShell shell) {
        super(shell);
    }

    public CertificateDetailController getController() {
        return (CertificateDetailController) getPresenter();
    }

}
