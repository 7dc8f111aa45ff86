/*
 * Injectable singleton view for the certificate overview; getController casts the base view's
 * presenter to CertificateOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CertificateOverviewView extends PelmedorFXMLView {

    @Inject
    public CertificateOverviewView(CrmShell shell) {
        super(shell);
    }

    public CertificateOverviewController getController() {
        return (CertificateOverviewController) getPresenter();
    }
}
