/*
 * Holds one Subscription being worked on and builds its details page. of obtains the session from
 * the shell and seeds its model and id; reloadData and save go through the products service
 * asynchronously. createUI puts the sidebar, overview and detail views into one pane and binds all
 * three to the selected session, so they follow whichever subscription session is selected.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;

public class SubscriptionSession extends ProductSession<Subscription, SubscriptionSession> {

    /**
     * As a singleton, the provider returns the same pane for every session, which is why createUI
     * fills it only once.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {}

    /**
     * The session takes the subscription's id as its own, so the subscription must not be null.
     */
    public static SubscriptionSession of(CrmShell shell, Subscription subscription) {
        SubscriptionSession session = shell.getInstance(SubscriptionSession.class);
        session.setModelObject(subscription);
        session.setId(subscription.getId());
        return session;
    }

    @Inject
    private Provider<SubscriptionSideBar> subscriptionSideBarProvider;

    @Inject
    private Provider<SubscriptionOverviewView> subscriptionOverviewViewProvider;

    @Inject
    private Provider<SubscriptionDetailView> subscriptionDetailViewProvider;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * On success the server's copy replaces the session's model object.
     */
    protected void reloadData() {
        // load updated data
        shell.execute(ServiceInvocation.create("Loading subscription ...", () -> productsService.getSubscription(getModelObject().getId()).execute())
                .onSuccess(updatedSubscription -> setModelObject(updatedSubscription)));
    }

    public String getTitle() {
        return getSubscription().getName();
    }

    public Subscription getSubscription() {
        return getModelObject();
    }

    public void save(Consumer<Subscription> onSuccess) {
        save(() -> productsService.updateSubscription(getModelObject()).execute(), onSuccess);
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<SubscriptionSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();
            if (borderPane.getContent() == null) {
                SubscriptionSideBar sideBar = subscriptionSideBarProvider.get();
                SubscriptionOverviewView overviewView = subscriptionOverviewViewProvider.get();
                SubscriptionDetailView detailView = subscriptionDetailViewProvider.get();

                // Sidebar actions go to the overview controller, which owns the edit dialogs.
                sideBar.setOnEditBillingDetails(() -> overviewView.getController().onEditBillingDetails());
                sideBar.setOnEditDescription(() -> overviewView.getController().onEditProductDescription());

                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);

                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }
            return borderPane;
        }
        // Pages other than the details page are built by the parent session.
        return super.createUI(page, selectedSession);
    }
}
