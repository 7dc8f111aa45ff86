/*
 * Fills the certificate overview header from the session's CertificateData: name, ID, description
 * and a status label. The label's text comes from CertificateStatusUtil, which is installed once
 * in initialize. loadData skips a null model object, so the controls keep whatever they showed
 * before.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import com.google.inject.Inject;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;
import uk.co.pelmedor.desktop.crmshell.StatusLabel;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateStatusUtil;

@Singleton
public class CertificateOverviewController extends AbstractCertificateController {

    @FXML
    private EntityOverviewHeader entityOverviewHeader;

    @FXML
    private Label certificateDescription;

    @FXML
    private StatusLabel<CertificateStatus> statusLabel;

    @Inject
    private CertificateStatusUtil certificateStatusUtil;

    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The provider receives the status untyped, so it is cast back to CertificateStatus before
        // the display name is looked up.
        statusLabel.setStringProvider(status -> certificateStatusUtil.getDisplayName((CertificateStatus) status));
    }

    @Override
    protected void loadData(CertificateData modelObject) {
        // A null model leaves every control unchanged rather than clearing it.
        if (modelObject != null) {
            entityOverviewHeader.setEntityName(modelObject.getName());
            entityOverviewHeader.setEntityId(modelObject.getId());
            certificateDescription.setText(modelObject.getDescription());
            statusLabel.setStatus(modelObject.getStatus());
        }
    }
}
