/*
 * Holds one electricity rate plan and an optional quotation attached to it. For the details page,
 * it builds a layout from a side bar, the overview panel and a detail view, each following the
 * selected session. reloadData fetches the rate plan again, and the quotation too when one is set.
 * save writes the quotation first, and if that fails it returns the quotation's error without
 * updating the rate plan. The title is the quotation name when a quotation is set, otherwise the
 * rate plan name.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import retrofit2.Response;

import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSession;

public class ElectricityRatePlanSession extends RatePlanSession<ElectricityRatePlan, ElectricityRatePlanSession> {

    @Inject
    private Provider<ElectricityRatePlanSideBar> sideBarProvider;

    @Inject
    private Provider<ElectricityRatePlanOverviewView> overviewViewProvider;

    @Inject
    private Provider<ElectricityRatePlanDetailView> detailViewProvider;

    @Inject
    private RatePlansService ratePlansService;

    @Inject
    private QuotationService quotationService;

    /**
     * Marked as a singleton, so the provider hands out one shared pane. createUI fills it only
     * once, and later sessions reuse it through the selectedSession bindings.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {}

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * Gets the session from the shell's injector and copies in the rate plan and its id, so the
     * rate plan must not be null.
     */
    public static ElectricityRatePlanSession of(CrmShell shell, ElectricityRatePlan ratePlan) {
        ElectricityRatePlanSession instance = shell.getInstance(ElectricityRatePlanSession.class);
        instance.setModelObject(ratePlan);
        instance.setId(ratePlan.getId());
        return instance;
    }

    /**
     * Sends two separate requests. The quotation request is made only when a quotation is set, and
     * its result replaces the session's quotation, which the overview controller picks up through
     * its binding.
     */
    protected void reloadData() {
        shell.execute(ServiceInvocation.create("Loading electricity rate plan ...", () -> ratePlansService.getElectricityRatePlanById(getModelObject().getId()).execute())
                .onSuccess(this::setModelObject));

        ElectricityQuotation quotation = getQuotation();
        if (quotation != null) {
            shell.execute(ServiceInvocation.create("Loading quotation ...", () -> quotationService.getElectricityQuotation(quotation.getId()).execute())
                    .onSuccess(this::setQuotation));
        }
    }

    /**
     * A failed quotation update is rewrapped with its own error body and raw response, so it fits
     * the rate plan response type the base save expects.
     */
    public void save(Consumer<ElectricityRatePlan> onSuccess) {
        save(() -> {
            ElectricityQuotation quotation = getQuotation();
            if (quotation != null) {
                Response<ElectricityQuotation> response = quotationService.updateElectricityQuotation(quotation).execute();
                if (!response.isSuccessful()) {
                    return Response.error(response.errorBody(), response.raw());
                }
            }
            return ratePlansService.updateElectricityRatePlan(getModelObject()).execute();
        }, onSuccess);
    }

    public String getTitle() {
        if (getQuotation() != null) {
            return getQuotation().getName();
        }
        return getRatePlan().getName();
    }

    public ElectricityRatePlan getRatePlan() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<ElectricityRatePlanSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();
            // Empty content means the shared pane has not been built yet. Later calls return the
            // same pane unchanged.
            if (borderPane.getContent() == null) {
                ElectricityRatePlanSideBar sideBar = sideBarProvider.get();
                ElectricityRatePlanOverviewView overviewView = overviewViewProvider.get();
                ElectricityRatePlanDetailView detailView = detailViewProvider.get();

                sideBar.setOnEditDescription(() -> overviewView.getController().getRatePlanOverviewController().onEditRatePlanDescription());

                detailView.getController().pricingStrategyModeProperty().bindBidirectional(overviewView.getController().getRatePlanOverviewController().pricingStrategyModeProperty());

                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);

                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }

            return borderPane;
        }
        return super.createUI(page, selectedSession);
    }

    /**
     * Null when the rate plan is shown without a quotation.
     */
    private final ObjectProperty<ElectricityQuotation> quotation = new SimpleObjectProperty<>(this, "quotation");

    public ElectricityQuotation getQuotation() {
        return quotation.get();
    }

    public ObjectProperty<ElectricityQuotation> quotationProperty() {
        return quotation;
    }

    public void setQuotation(ElectricityQuotation quotation) {
        this.quotation.set(quotation);
    }

    private final ObjectProperty<Runnable> onNewQuotation = new SimpleObjectProperty<>(this, "onNewQuotation");

    public Runnable getOnNewQuotation() {
        return onNewQuotation.get();
    }

    public ObjectProperty<Runnable> onNewQuotationProperty() {
        return onNewQuotation;
    }

    public void setOnNewQuotation(Runnable onNewQuotation) {
        this.onNewQuotation.set(onNewQuotation);
    }
}
