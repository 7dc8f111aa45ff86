/*
 * An electricity rate plan session for quotations. A factory builds it through the shell and fills
 * it from a rate plan. Its details page is a responsive pane holding a sidebar, an overview and a
 * detail view. Every other page uses the base session's UI.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;

import com.dlsc.gemsfx.ResponsivePane;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSession;

public class ElectricityQuotationSession extends ElectricityRatePlanSession {

    @Inject
    private Provider<ElectricityQuotationSideBar> sideBarProvider;
    @Inject
    private Provider<ElectricityQuotationOverviewView> overviewViewProvider;
    @Inject
    private Provider<ElectricityQuotationDetailView> detailViewProvider;
    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * Because it is a singleton, the provider returns the same pane each time. That is why
     * createUI checks whether content is already set.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {
    }

    /**
     * The session is taken from the shell, not constructed, so its injected providers are filled.
     * Its model object and id both come from the rate plan, so the rate plan must not be null.
     */
    public static ElectricityQuotationSession of(CrmShell shell, ElectricityRatePlan ratePlan) {
        ElectricityQuotationSession instance = shell.getInstance(ElectricityQuotationSession.class);
        instance.setModelObject(ratePlan);
        instance.setId(ratePlan.getId());
        return instance;
    }

    @Override
    public String getTitle() {
        return getQuotation().getName();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<ElectricityRatePlanSession> selectedSession) {
        // The details page is wired only once. After that, the non-null content check returns the
        // same pane, and the parts follow selectedSession through their bindings instead of being
        // rebuilt.
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();
            if (borderPane.getContent() == null) {
                ElectricityQuotationSideBar sideBar = sideBarProvider.get();
                ElectricityQuotationOverviewView overviewView = overviewViewProvider.get();
                ElectricityQuotationDetailView detailView = detailViewProvider.get();

                // connect description of quotation + on edit from sidebar to overview view
                sideBar.getWrappedView()
                        .setOnEditDescription(() -> overviewView.getWrappedView()
                                .getController()
                                .onEditQuotationDescription());

                // synchronize pricing strategy mode
                detailView
                        .getWrappedView().getController().pricingStrategyModeProperty()
                        .bindBidirectional(overviewView.getWrappedView().getController().getRatePlanOverviewController().pricingStrategyModeProperty());

                // hook up sessions
                sideBar.getWrappedView().sessionProperty().bind(selectedSession);
                // The sidebar, overview and detail controller all bind to the same selected
                // session property. Switching sessions therefore updates the shared pane in place.
                overviewView.getWrappedView().getController().sessionProperty().bind(selectedSession);
                detailView.getWrappedView().getController().sessionProperty().bind(selectedSession);

                // add small and large sidebars
                borderPane.setSmallSidebar(sideBar);
                // The overview fills the large sidebar slot and the sidebar the small one. The
                // responsive pane decides which one is shown.
                borderPane.setLargeSidebar(overviewView);
                borderPane.setContent(detailView);
            }
            return borderPane;
        } else {
            return super.createUI(page, selectedSession);
        }
    }
}
