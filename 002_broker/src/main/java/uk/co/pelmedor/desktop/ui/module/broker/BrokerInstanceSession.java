/*
 * Session for a single broker instance, with one "Details" page that is registered and shown at
 * construction. of() obtains the session from the shell's injector and sets its model and id.
 * reloadData fetches the instance again by that id, and save sends the current model to the update
 * service. createUI fills a shared details pane only once and binds its side bar, overview and
 * detail controllers to the selected-session property, so that one pane follows whichever session
 * is selected.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import com.dlsc.gemsfx.ResponsivePane;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.broker.instances.BrokerInstanceDetailsView;
import uk.co.pelmedor.desktop.ui.module.broker.instances.BrokerInstanceOverviewView;
import uk.co.pelmedor.desktop.ui.module.broker.instances.BrokerInstanceSideBar;

import static com.dlsc.retrofitfx.ServiceInvocation.create;

public final class BrokerInstanceSession extends Session<BrokerInstance, BrokerInstanceSession> {

    @Inject
    private Provider<BrokerInstanceSideBar> brokerInstanceSideBarProvider;

    @Inject
    private Provider<BrokerInstanceOverviewView> brokerInstanceOverviewViewProvider;

    @Inject
    private Provider<BrokerInstanceDetailsView> brokerInstanceDetailViewProvider;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * One pane serves every session. That is why createUI fills it only once and binds its
     * children to the selected session instead of to this session.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {

    }

    @Inject
    private BrokerServices brokerServices;

    private final SessionPage detailsPage = new SessionPage("Details");

    /**
     * The details page is registered and made current immediately, so a new session opens on it.
     */
    public BrokerInstanceSession() {
        getPages().addAll(detailsPage);
        showPage(detailsPage);
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails() {
        detailsPage.setVisible(true);
    }

    /**
     * The session comes from the shell's injector so its injected providers and service are filled
     * in. The id is taken from the instance, so sessions for the same instance share an id.
     */
    public static BrokerInstanceSession of(CrmShell shell, BrokerInstance instance) {
        var session = shell.getInstance(BrokerInstanceSession.class);
        session.setModelObject(instance);
        session.setId(instance.getId());
        return session;
    }

    @Override
    protected void reloadData() {
        // Refetches by the current model's id and replaces the model on success. This call
        // registers no failure or exception handler.
        shell.execute(create("Loading broker instance ...", () -> brokerServices.getBrokerInstance(getModelObject().getId()).execute())
                .onSuccess(this::setModelObject));
    }

    public void save(Consumer<BrokerInstance> onSuccess) {
        // The base save receives the update call as a supplier and runs onSuccess with the result.
        save(() -> brokerServices.updateBrokerInstance(getModelObject()).execute(), onSuccess);
    }

    @Override
    public String getTitle() {
        // The title is the broker's name, so the instance must have a broker set.
        return getBrokerInstance().getBroker().getName();
    }

    public BrokerInstance getBrokerInstance() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<BrokerInstanceSession> selectedSession) {
        if (page == getDetailsPage()) {
            var borderPane = detailBorderPaneProvider.get();
            // The content is null only on the first call, so the side bar and views are built
            // once. Later sessions get the same pane back.
            if (borderPane.getContent() == null) {
                // details start here
                var sideBar = brokerInstanceSideBarProvider.get();
                var overviewView = brokerInstanceOverviewViewProvider.get();
                var detailView = brokerInstanceDetailViewProvider.get();
                // All three are bound to the selected-session property rather than to this
                // session, so the shared pane switches when the selection changes.
                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);
                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }
            return borderPane;
        }
        // Pages other than details fall back to the base session UI.
        return super.createUI(page, selectedSession);
    }
}
