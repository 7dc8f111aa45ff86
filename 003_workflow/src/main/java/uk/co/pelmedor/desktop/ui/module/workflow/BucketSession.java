/*
 * Wraps one Bucket as a shell session with a single Details page. That page's UI is a responsive
 * pane holding a side bar, an overview and a detail view. Sessions come from of(), which gets the
 * instance from the shell's injector so the @Inject fields are filled, then sets the model object
 * and id. reloadData and save go through WorkflowManagementServices, and the loaded bucket becomes
 * the model object on success. createUI builds the Details pane once and binds its views to the
 * selected-session property, so they follow whichever bucket session is selected.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.workflow.bucket.BucketDetailsView;
import uk.co.pelmedor.desktop.ui.module.workflow.bucket.BucketOverviewView;
import uk.co.pelmedor.desktop.ui.module.workflow.bucket.BucketSideBar;

public class BucketSession extends WorkflowBaseSession<Bucket, BucketSession> {

    /**
     * These three providers are called only when createUI first fills the shared pane; later calls
     * reuse what was built then.
     */
    @Inject
    private Provider<BucketSideBar> bucketSideBarProvider;

    @Inject
    private Provider<BucketOverviewView> bucketOverviewViewProvider;

    @Inject
    private Provider<BucketDetailsView> bucketDetailViewProvider;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Singleton
    private static class DetailBorderPane extends ResponsivePane {}

    /**
     * This field hides the base class page of the same name, which the constructor puts in that
     * page's place, so the session holds one page titled "Details".
     */
    private final SessionPage detailsPage = new SessionPage("Details");

    /**
     * Creates a new bucket session and shows its details page.
     */
    public BucketSession() {
        // This page replaces the details page that the base constructor has already added.
        getPages().remove(super.getDetailsPage());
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
     * The entity must not be null, because its id is read at once to set the session id.
     */
    public static BucketSession of(CrmShell shell, Bucket entity) {
        BucketSession session = shell.getInstance(BucketSession.class);
        session.setModelObject(entity);
        session.setId(entity.getId());
        return session;
    }

    @Override
    protected void reloadData() {
        // The current model object's id picks the bucket to fetch; if the call fails, the model
        // object stays as it was.
        shell.execute(ServiceInvocation.create("Loading bucket ...",
                        () -> workflowManagementServices.getBucketById(getModelObject().getId()).execute())
                .onSuccess(instance -> setModelObject(instance)));
    }

    public void save(Consumer<Bucket> onSuccess) {
        save(() -> workflowManagementServices.updateBucket(getModelObject()).execute(), onSuccess);
    }

    /**
     * Reads the name of the current model object, so one must be set first, as of() does.
     */
    @Override
    public String getTitle() {
        return getBucket().getName();
    }

    public final Bucket getBucket() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<BucketSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();
            // Content is null only before the first build; every later call, for any bucket
            // session, returns the filled pane as it is.
            if (borderPane.getContent() == null) {
                BucketSideBar sideBar = bucketSideBarProvider.get();
                BucketOverviewView overviewView = bucketOverviewViewProvider.get();
                BucketDetailsView detailView = bucketDetailViewProvider.get();

                // Binding to the selected-session property rather than to this session lets one
                // set of views show whichever bucket session is current.
                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);

                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }
            return borderPane;
        }
        // Pages other than Details are left to the base class.
        return super.createUI(page, selectedSession);
    }
}
