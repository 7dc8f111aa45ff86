/*
 * Represents one certificate as a shell session. of() obtains an instance from the shell, stores
 * the certificate as its model and uses the certificate's id as the session id. reloadData()
 * fetches the certificate again through KeyServices and replaces the model when the call succeeds,
 * while saving is refused. For the details page, createUI() fills a shared pane with a side bar,
 * an overview and a detail view whose session properties are bound to the selected-session
 * property, so those views follow whichever certificate session is selected rather than the
 * session that built them.
 */
package uk.co.pelmedor.desktop.ui.module.dcc;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.key.management.service.client.KeyServices;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.dcc.view.certificate.CertificateDetailView;
import uk.co.pelmedor.desktop.ui.module.dcc.view.certificate.CertificateOverviewView;
import uk.co.pelmedor.desktop.ui.module.dcc.view.certificate.CertificateSideBar;

public class CertificateSession extends DCCSession<CertificateData, CertificateSession> {

    @Singleton
    private static class DetailBorderPane extends ResponsivePane {
    }

    @Inject
    private Provider<CertificateSideBar> sideBarProvider;

    @Inject
    private Provider<CertificateOverviewView> overviewViewProvider;

    @Inject
    private Provider<CertificateDetailView> detailViewProvider;

    @Inject
    private KeyServices keyServices;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * The certificate must be non-null, since its id is read at once and becomes the session id.
     */
    public static CertificateSession of(CrmShell shell, CertificateData certificateData) {
        CertificateSession session = shell.getInstance(CertificateSession.class);
        session.setModelObject(certificateData);
        session.setId(certificateData.getId());
        return session;
    }

    @Override
    protected void reloadData() {
        // Requires a model object with an id, as set by of(); on success the fetched certificate
        // replaces the model.
        shell.execute(ServiceInvocation.create(
                        "Loading certificate ...",
                        () -> keyServices.getOrganisationalCertificate(getModelObject().getId()).execute())
                .onSuccess(ratePlan -> setModelObject(ratePlan)));
    }

    @Override
    public void save(Consumer<CertificateData> onSuccess) {
        throw new UnsupportedOperationException("saving of CertificateData instances is not supported");
    }

    @Override
    public String getTitle() {
        return getCertificate().getName();
    }

    public CertificateData getCertificate() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<CertificateSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane detailBorderPane = detailBorderPaneProvider.get();

            // Empty content means first use; later calls reuse the existing views instead of
            // creating and binding new ones.
            if (detailBorderPane.getContent() == null) {
                CertificateSideBar sideBar = sideBarProvider.get();
                CertificateOverviewView overviewView = overviewViewProvider.get();
                CertificateDetailView detailView = detailViewProvider.get();

                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);

                detailBorderPane.setSmallSidebar(sideBar);
                detailBorderPane.setLargeSidebar(overviewView.getView());
                detailBorderPane.setContent(detailView.getView());
            }

            return detailBorderPane;
        }

        // Pages other than the details page are built by the superclass.
        return super.createUI(page, selectedSession);
    }
}
