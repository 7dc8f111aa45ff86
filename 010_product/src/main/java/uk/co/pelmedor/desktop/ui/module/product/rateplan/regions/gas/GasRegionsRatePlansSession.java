/*
 * Ties one gas regions rate plan to a shell session page and builds its details screen. The static
 * factory gets the session from the shell and sets its model and id. reloadData and save then go
 * through gasProductsService with the model's id or content. createUI wires a side bar, an
 * overview view and a detail view into one DetailBorderPane, binds each to the selected session,
 * and hands other pages to the superclass.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSession;

public final class GasRegionsRatePlansSession
		extends RatePlanSession<GasRegionsRatePlans, GasRegionsRatePlansSession> {

	@Inject
	private Provider<GasRegionsRatePlanSideBar> sideBarProvider;
	@Inject
	private Provider<GasRegionsRatePlanOverviewView> overviewViewProvider;
	@Inject
	private Provider<GasRegionsRatePlanDetailView> detailViewProvider;
	@Inject
	private Provider<DetailBorderPane> detailBorderPaneProvider;

	@Singleton
	private static class DetailBorderPane extends ResponsivePane {
	}

	/**
	 * ratePlan must be non-null, since its id becomes the session id right after the model is set.
	 */
	public static GasRegionsRatePlansSession of(CrmShell shell, GasRegionsRatePlans ratePlan) {
		var instance = shell.getInstance(GasRegionsRatePlansSession.class);
		instance.setModelObject(ratePlan);
		instance.setId(ratePlan.getId());
		return instance;
	}

	@Override
	protected void reloadData() {
		// Fetches the plan again by the current model's id and swaps the fresh copy in as the
		// model only on success.
		shell.execute(ServiceInvocation
				.create("Loading gas regions rate plan ...",
						() -> gasProductsService.getGasRegionsRatePlans(getModelObject().getId()).execute())
				.onSuccess(ratePlan -> setModelObject(ratePlan)));
	}

	public void save(Consumer<GasRegionsRatePlans> onSuccess) {
		// Sends the whole current model to the update call and passes onSuccess to the inherited
		// save, which runs the call.
		save(() -> gasProductsService.updateGasRegionsRatePlans(getModelObject()).execute(), onSuccess);
	}

	@Override
	public String getTitle() {
		return getRatePlan().getName();
	}

	public GasRegionsRatePlans getRatePlan() {
		return getModelObject();
	}

	@Override
	protected synchronized Node createUI(SessionPage page, ObjectProperty<GasRegionsRatePlansSession> selectedSession) {
		if (page == getDetailsPage()) {
			var borderPane = detailBorderPaneProvider.get();
			// Content is set only at the end of this block, so the views are built and bound once
			// per pane; later calls return the already wired pane.
			if (borderPane.getContent() == null) {
				var sideBar = sideBarProvider.get();
				var overviewView = overviewViewProvider.get();
				var detailView = detailViewProvider.get();

				// Lets the side bar open the overview's description editor, although the side bar
				// holds no reference to the overview.
				sideBar.setOnEditDescription(
						() -> overviewView.getController().getRatePlanOverviewController().onEditRatePlanDescription());

				// Two-way binding keeps the pricing strategy mode identical in the detail view and
				// the overview.
				detailView.getController().pricingStrategyModeProperty()
						.bindBidirectional(overviewView.getController().getRatePlanOverviewController().pricingStrategyModeProperty());

				// All three parts follow whichever session is selected rather than this instance.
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

}
