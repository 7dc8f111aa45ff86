/*
 * Holds one electricity regions rate plan as the session's model object, reloads and saves it
 * through the electricity products service, and builds the UI for the details page. The details
 * page is a responsive pane with a small sidebar, a large overview sidebar and a detail view as
 * content. These are wired together on the first request: all three share the session property,
 * and the detail controller's pricing strategy mode is bound both ways to the overview's rate plan
 * controller. Every other page is built by the superclass.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSession;

public final class ElectricityRegionsRatePlansSession
        extends RatePlanSession<ElectricityRegionsRatePlans, ElectricityRegionsRatePlansSession> {

    @Inject
    private Provider<ElectricityRegionsRatePlanSideBar> sideBarProvider;

    @Inject
    private Provider<ElectricityRegionsRatePlanOverviewView> overviewViewProvider;

    @Inject
    private Provider<ElectricityRegionsRatePlanDetailView> detailViewProvider;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * Marked singleton so the provider hands back the same pane on each request, which is what
     * lets createUI see that the pane already has content and skip rebuilding it.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {
    }

    /**
     * Obtains the session from the shell rather than with new, so its injected providers are
     * filled, then sets the plan as model and its id as the session id.
     */
    public static ElectricityRegionsRatePlansSession of(CrmShell shell, ElectricityRegionsRatePlans ratePlan) {
        ElectricityRegionsRatePlansSession instance = shell.getInstance(ElectricityRegionsRatePlansSession.class);
        instance.setModelObject(ratePlan);
        instance.setId(ratePlan.getId());
        return instance;
    }

    @Override
    protected void reloadData() {
        // Fetches the plan again by the id of the current model, so a model must already be set,
        // and replaces the model only on success.
        shell.execute(ServiceInvocation.create("Loading electricity regions rate plans ...", () -> electricityProductsService
                .getElectricityRegionsRatePlans(getModelObject().getId()).execute()).onSuccess(this::setModelObject));
    }

    public void save(Consumer<ElectricityRegionsRatePlans> onSuccess) {
        // Sends the whole current model to the update call; the inherited save runs it and passes
        // the result to onSuccess.
        save(() -> electricityProductsService.updateElectricityRegionsRatePlans(getModelObject()).execute(), onSuccess);
    }

    @Override
    public String getTitle() {
        return getRatePlan().getName();
    }

    public ElectricityRegionsRatePlans getRatePlan() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<ElectricityRegionsRatePlansSession> sessionProperty) {
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();
            // Empty content means this is the first build; later calls return the already wired
            // pane unchanged.
            if (borderPane.getContent() == null) {
                ElectricityRegionsRatePlanSideBar sideBar = sideBarProvider.get();
                ElectricityRegionsRatePlanOverviewView overviewView = overviewViewProvider.get();
                ElectricityRegionsRatePlanDetailView detailView = detailViewProvider.get();
                // The sidebar's edit-description action is forwarded to the overview's rate plan
                // controller, which does the editing.
                sideBar.setOnEditDescription(() -> overviewView.getController().getRatePlanOverviewController().onEditRatePlanDescription());
                detailView.getController().pricingStrategyModeProperty()
                        .bindBidirectional(overviewView.getController().getRatePlanOverviewController().pricingStrategyModeProperty());
                // All three parts follow the given session property, so switching sessions updates
                // them without rebuilding.
                sideBar.sessionProperty().bind(sessionProperty);
                overviewView.getController().sessionProperty().bind(sessionProperty);
                detailView.getController().sessionProperty().bind(sessionProperty);
                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }
            return borderPane;
        } else {
            return super.createUI(page, sessionProperty);
        }
    }

}
