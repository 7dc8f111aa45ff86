/*
 * Session for one gas rate plan. of obtains an instance from the shell and sets its model object
 * and id. reloadData fetches the plan by id and replaces the model object, and save sends the
 * current model object to updateGasRatePlan. baseRate and standingCharge mirror the plan's fields
 * in both directions. For the details page, createUI builds a responsive layout once, with a side
 * bar, an overview and a detail view that all follow the selected session.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSession;

public class GasRatePlanSession extends RatePlanSession<GasRatePlan, GasRatePlanSession> {

    @Inject
    private Provider<GasRatePlanSideBar> sideBarProvider;

    @Inject
    private Provider<GasRatePlanOverviewView> overviewViewProvider;

    @Inject
    private Provider<GasRatePlanDetailView> detailViewProvider;

    @Inject
    private RatePlansService ratePlansService;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * Marked singleton so the provider returns the same pane on each call. This lets createUI fill
     * the pane only on first use.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {
    }

    public GasRatePlanSession() {
        // Setting a plan copies its base rate and standing charge into the properties. A null plan
        // is skipped, so the properties keep their last values.
        modelObjectProperty().addListener((InvalidationListener) it -> {
            GasRatePlan ratePlan = getModelObject();
            if (ratePlan != null) {
                setBaseRate(ratePlan.getBaseRate());
                setStandingCharge(ratePlan.getStandingCharge());
            }
        });
        // Changes to either property are written into the current model object, so edits made
        // through these properties reach the plan that save sends.
        baseRate.addListener((InvalidationListener) it -> getModelObject().setBaseRate(getBaseRate()));
        standingCharge.addListener((InvalidationListener) it -> getModelObject().setStandingCharge(getStandingCharge()));
    }

    /**
     * The id is read from the given plan, so the plan must not be null.
     */
    public static GasRatePlanSession of(CrmShell shell, GasRatePlan ratePlan) {
        GasRatePlanSession instance = shell.getInstance(GasRatePlanSession.class);
        instance.setModelObject(ratePlan);
        instance.setId(ratePlan.getId());
        return instance;
    }

    /**
     * Replacing the model object with the fetched plan fires the model listener, which refreshes
     * baseRate and standingCharge from it.
     */
    protected void reloadData() {
        shell.execute(ServiceInvocation.create("Loading gas rate plan ...", () -> ratePlansService.getGasRatePlanById(getModelObject().getId()).execute()).onSuccess(ratePlan -> setModelObject(ratePlan))
        );
    }

    /**
     * The inherited save runs the update call and passes the result to onSuccess.
     */
    public void save(Consumer<GasRatePlan> onSuccess) {
        save(() -> ratePlansService.updateGasRatePlan(getModelObject()).execute(), onSuccess);
    }

    public String getTitle() {
        return getRatePlan().getName();
    }

    public GasRatePlan getRatePlan() {
        return getModelObject();
    }

    /**
     * Only the details page gets the custom layout. Every other page falls back to the parent's
     * createUI.
     */
    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<GasRatePlanSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();
            // Empty content means this is the first call. Later calls return the same pane with
            // its bindings already in place.
            if (borderPane.getContent() == null) {
                GasRatePlanSideBar sideBar = sideBarProvider.get();
                GasRatePlanOverviewView overviewView = overviewViewProvider.get();
                GasRatePlanDetailView detailView = detailViewProvider.get();

                sideBar.setOnEditDescription(() -> overviewView.getController().getRatePlanOverviewController().onEditRatePlanDescription());

                // A bidirectional binding, so a mode change in either the overview or the detail
                // controller reaches the other.
                detailView.getController().pricingStrategyModeProperty().bindBidirectional(overviewView.getController().getRatePlanOverviewController().pricingStrategyModeProperty());
                // Binding to selectedSession rather than to this session lets the shared views
                // follow whichever session is selected.
                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);

                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }
            return borderPane;
        } else {
            return super.createUI(page, selectedSession);
        }
    }

    /**
     * Stays 0 until a model object with its own rate is set.
     */
    private final ObjectProperty<Double> baseRate = new SimpleObjectProperty<>(this, "baseRate", 0D);

    public ObjectProperty<Double> baseRateProperty() {
        return baseRate;
    }

    public Double getBaseRate() {
        return baseRate.get();
    }

    public void setBaseRate(Double rate) {
        baseRate.set(rate);
    }

    private final ObjectProperty<Double> standingCharge = new SimpleObjectProperty<>(this, "standingCharge", 0D);

    public ObjectProperty<Double> standingChargeProperty() {
        return standingCharge;
    }

    public Double getStandingCharge() {
        return standingCharge.get();
    }

    /**
     * Private, so inside this class only the model listener calls it. Outside code changes the
     * value through standingChargeProperty.
     */
    private void setStandingCharge(Double charge) {
        standingCharge.set(charge);
    }

}
