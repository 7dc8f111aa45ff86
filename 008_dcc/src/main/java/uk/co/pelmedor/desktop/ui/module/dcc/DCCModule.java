/*
 * Registers the DCC module with the shell and keeps its certificate sessions. showCertificate()
 * reuses the session for a certificate or creates one, then selects it; the constructor's listener
 * mirrors a selected CertificateSession into a read-only property and switches to the certificate
 * screen. On restore, the shell gets a function that rebuilds a session from its id and class name
 * by fetching the certificate. The module reports itself as implemented only in a development
 * environment.
 */
package uk.co.pelmedor.desktop.ui.module.dcc;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.kordamp.ikonli.Ikon;

import retrofit2.Response;

import uk.co.pelmedor.crm.key.management.service.client.KeyServices;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.dcc.view.DCCManagementModuleView;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class DCCModule extends CrmModuleWithSessionSupport<DCCSession<?, ?>, DCCModule> {

    public DCCModule() {
        super("DCC");

        // Only certificate sessions are mirrored into selectedCertificateSession, and switching to
        // one also changes the screen. If the selection becomes null, so does the certificate
        // session: a session opened later for the same certificate equals the closed one, and the
        // certificate page would not follow it.
        selectedSessionProperty().addListener(it -> {
            DCCSession<?, ?> selectedSession = getSelectedSession();

            if (selectedSession != null) {
                if (selectedSession instanceof CertificateSession) {
                    selectedCertificateSession.set((CertificateSession) selectedSession);
                    setScreen(CERTIFICATE_SESSION);
                }
            } else {
                selectedCertificateSession.set(null);
            }
        });
    }

    /**
     * Screen name set by the selection listener whenever a certificate session is selected.
     */
    public static final String CERTIFICATE_SESSION = "certificate";

    @Override
    protected BiFunction<String, String, DCCSession<?, ?>> getRestoreSessionSupplier() {
        CrmShell shell = getShell();

        KeyServices keyServices = shell.getInstance(KeyServices.class);

        // Only the class name "CertificateSession" is restored; any other name, an unsuccessful
        // response or an IOException gives null. The request runs synchronously on the calling
        // thread.
        return (id, clazz) -> {
            try {
                if (clazz.equals("CertificateSession")) {
                    Response<CertificateData> response = keyServices.getOrganisationalCertificate(id).execute();

                    if (response.isSuccessful()) {
                        return CertificateSession.of(getShell(), response.body());
                    }
                }
            } catch (IOException e) {
                LoggingDomain.SERVICE.error("error while restoring session, id = " + id + ", class = " + clazz);
            }

            return null;
        };
    }

    @Override
    public int getOrder() {
        return 40;
    }

    /**
     * The supplier runs only when no session exists for this certificate; selecting the result
     * then triggers the constructor's listener.
     */
    public void showCertificate(CertificateData certificate) {
        setSelectedSession(
                getOrCreateSession(
                        certificate,
                        () -> CertificateSession.of(getShell(), certificate)));
    }

    /**
     * Initialised before the constructor body runs, despite appearing below it, so the listener
     * registered there can use it.
     */
    private final ReadOnlyObjectWrapper<CertificateSession> selectedCertificateSession = new ReadOnlyObjectWrapper<>(this, "selectedCertificateSession");

    public final ReadOnlyObjectProperty<CertificateSession> selectedCertificateSessionProperty() {
        return selectedCertificateSession.getReadOnlyProperty();
    }

    public final CertificateSession getSelectedCertificateSession() {
        return selectedCertificateSession.get();
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_DCC;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // A missing dcc.css resource fails here with a NullPointerException rather than passing a
        // null URL on.
        stylesheets.add(Objects.requireNonNull(DCCModule.class.getResource("dcc.css")).toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        // EnvUtil.isDev() decides; outside development the module reports itself as not
        // implemented.
        return EnvUtil.isDev();
    }

    @Override
    public DCCManagementModuleView createView() {
        return getShell().getInstance(DCCManagementModuleView.class);
    }
}
