/*
 * Sets up the DCC module screen, with the injected toolbar at the top and a center area that
 * switches between the certificate list and a certificate session view. Each call to
 * updateActiveView, including the first one made in the constructor, removes the current center
 * node. It then picks the start page or the session view from the display state inherited from
 * CrmModuleView, installs the chosen node and queues a focus request. Both views come from Guice
 * providers, and the instance each get() returns depends on how that view is bound.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view;

import com.google.inject.Inject;
import com.google.inject.Provider;

import javafx.application.Platform;
import javafx.scene.Node;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCModule;
import uk.co.pelmedor.desktop.ui.module.dcc.view.certificate.CertificateSessionView;
import uk.co.pelmedor.desktop.ui.module.dcc.view.search.CertificatesListView;
import uk.co.pelmedor.desktop.ui.module.dcc.view.toolbar.DCCModuleToolBar;

public class DCCManagementModuleView extends CrmModuleView<DCCModule> {

    /**
     * Providers are resolved on every view switch, not once at construction.
     */
    private final Provider<CertificateSessionView> certificatesSessionViewProvider;
    private final Provider<CertificatesListView> certificatesListViewProvider;

    private Node activeView;

    @Inject
    public DCCManagementModuleView(
            DCCModule flowModule,
            DCCModuleToolBar flowModuleToolBar,
            Provider<CertificateSessionView> certificateSessionView,
            Provider<CertificatesListView> certificatesListViewProvider) {
        super(flowModule);

        this.certificatesSessionViewProvider = certificateSessionView;
        this.certificatesListViewProvider = certificatesListViewProvider;

        setTop(flowModuleToolBar);

        // Runs only after both provider fields are assigned, because updateActiveView dereferences
        // them.
        updateActiveView("initial update from constructor");
    }

    /**
     * Refreshes through the list view's own controller; the list instance is taken from the
     * provider, not from activeView.
     */
    protected void refreshStartPage() {
        certificatesListViewProvider.get().getController().refresh();
    }

    @Override
    protected void updateActiveView(String cause) {
        super.updateActiveView(cause);

        // Detaches the node shown before, so the later setCenter does not sit beside a stale
        // child; on the first call activeView is still null.
        getChildren().removeAll(activeView);

        if (isShowStartPage()) {
            activeView = certificatesListViewProvider.get().getView();
        }
        else {
            // Any other display value leaves activeView unchanged, so the previously shown node is
            // set as the center again.
            if (DCCModule.CERTIFICATE_SESSION.equals(getDisplay())) {
                activeView = certificatesSessionViewProvider.get();
            }
        }

        if (activeView != null) {
            setCenter(activeView);
            // Deferred with runLater so focus is requested after the node has joined the scene
            // graph.
            Platform.runLater(activeView::requestFocus);
        }
    }

}
