/*
 * The single center view of the product module. A toolbar sits on top and a StackPane fills the
 * center. Each time the shell asks for an update, the view shows the product browser when the
 * start page is wanted, or else the session view whose key matches getDisplay(). Each view is
 * taken from its injected Provider the first time it is needed and then reused. Views already
 * shown are kept in the stack pane and hidden, not removed, so returning to one keeps its state.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.product.browse.ProductBrowserView;
import uk.co.pelmedor.desktop.ui.module.product.device.DeviceSessionView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSessionView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.gas.GasRatePlanSessionView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity.ElectricityRegionsRatePlanSessionView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas.GasRegionsRatePlanSessionView;
import uk.co.pelmedor.desktop.ui.module.product.subscription.SubscriptionSessionView;
import uk.co.pelmedor.desktop.ui.module.product.tariff.electricity.ElectricityTariffSessionView;
import uk.co.pelmedor.desktop.ui.module.product.tariff.gas.GasTariffSessionView;
import uk.co.pelmedor.desktop.ui.module.product.toolbar.ProductToolBar;

@Singleton
public class ProductManagementModuleView extends CrmModuleView<ProductManagementModule> {

    /**
     * The providers create views only on demand, so a session view is never built unless its
     * display key is requested.
     */
    private final Provider<ProductBrowserView> productBrowserViewProvider;
    private final Provider<ElectricityTariffSessionView> electricityTariffSessionViewProvider;
    private final Provider<ElectricityRatePlanSessionView> electricityRatePlanSessionViewProvider;
    private final Provider<ElectricityRegionsRatePlanSessionView>
            electricityRegionsRatePlanSessionViewProvider;

    private final Provider<GasTariffSessionView> gasTariffSessionViewProvider;
    private final Provider<GasRatePlanSessionView> gasRatePlanSessionViewProvider;
    private final Provider<GasRegionsRatePlanSessionView> gasRegionsRatePlanSessionViewProvider;
    private final Provider<DeviceSessionView> deviceSessionViewProvider;
    private final Provider<SubscriptionSessionView> subscriptionSessionViewProvider;

    /**
     * Cached view instances. Each stays null until the first updateActiveView call that selects
     * it, and is reused after that.
     */
    private ElectricityTariffSessionView electricityTariffSessionView;
    private ElectricityRatePlanSessionView electricityRatePlanSessionView;
    private ElectricityRegionsRatePlanSessionView electricityRegionsRatePlanSessionView;

    private GasTariffSessionView gasTariffSessionView;
    private GasRatePlanSessionView gasRatePlanSessionView;
    private GasRegionsRatePlanSessionView gasRegionsRatePlanSessionView;
    private DeviceSessionView deviceSessionView;
    private SubscriptionSessionView subscriptionSessionView;
    private ProductBrowserView productBrowserView;
    /**
     * The view currently shown. It is the only child of centerStackPane that is both managed and
     * visible after updateActiveView returns.
     */
    private Node activeView;
    /**
     * Final and created in the constructor before updateActiveView is first called, because that
     * method adds children to it.
     */
    private final StackPane centerStackPane;

    @Inject
    public ProductManagementModuleView(
            ProductManagementModule module,
            ProductToolBar productToolBar,
            Provider<ProductBrowserView> productBrowserViewProvider,
            Provider<ElectricityRatePlanSessionView> electricityRatePlanSessionViewProvider,
            Provider<ElectricityRegionsRatePlanSessionView>
                    electricityRegionsRatePlanSessionViewProvider,

            Provider<ElectricityTariffSessionView> electricityTariffSessionViewProvider,
            Provider<GasTariffSessionView> gasTariffSessionViewProvider,

            Provider<GasRatePlanSessionView> gasRatePlanSessionViewProvider,

            Provider<GasRegionsRatePlanSessionView> gasRegionsRatePlanSessionViewProvider,

            Provider<DeviceSessionView> deviceSessionViewProvider,
            Provider<SubscriptionSessionView> subscriptionSessionViewProvider) {
        super(module);
        this.productBrowserViewProvider = productBrowserViewProvider;
        this.electricityTariffSessionViewProvider = electricityTariffSessionViewProvider;
        this.electricityRegionsRatePlanSessionViewProvider =
                electricityRegionsRatePlanSessionViewProvider;
        this.electricityRatePlanSessionViewProvider = electricityRatePlanSessionViewProvider;

        this.gasTariffSessionViewProvider = gasTariffSessionViewProvider;
        this.gasRatePlanSessionViewProvider = gasRatePlanSessionViewProvider;
        this.gasRegionsRatePlanSessionViewProvider = gasRegionsRatePlanSessionViewProvider;
        this.deviceSessionViewProvider = deviceSessionViewProvider;
        this.subscriptionSessionViewProvider = subscriptionSessionViewProvider;

        // The stack pane must exist, and every provider must be assigned, before the first
        // updateActiveView call below. That call is made from inside the constructor and uses
        // both.
        centerStackPane = new StackPane();
        setTop(productToolBar);
        setCenter(centerStackPane);
        updateActiveView("initial update from constructor");
    }

    /**
     * Refreshes the browser's data. It relies on productBrowserView having been created, and that
     * happens only when updateActiveView has shown the start page at least once.
     */
    protected void refreshStartPage() {
        productBrowserView.getController().refresh();
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);

        // Hiding with managed=false as well as visible=false means the old view takes no layout
        // space in the stack pane while it stays attached for reuse.
        if (activeView != null) {
            activeView.setManaged(false);
            activeView.setVisible(false);
        }
        // The start page takes precedence over any display key.
        if (isShowStartPage()) {
            if (productBrowserView == null) {
                productBrowserView = productBrowserViewProvider.get();
            }
            activeView = productBrowserView.getView();
        } else if (getDisplay() != null) {

            // Maps a display key to its session view. For an unmatched key, activeView still
            // refers to the previous view, and the steps below make that view visible again.
            switch (getDisplay()) {
                case "electricity-tariff" -> {
                    if (electricityTariffSessionView == null) {
                        electricityTariffSessionView = electricityTariffSessionViewProvider.get();
                    }
                    activeView = electricityTariffSessionView;
                }
                case "electricity-rate-plan" -> {
                    if (electricityRatePlanSessionView == null) {
                        electricityRatePlanSessionView = electricityRatePlanSessionViewProvider.get();
                    }
                    activeView = electricityRatePlanSessionView;
                }
                case "electricity-regions-rate-plans" -> {
                    if (electricityRegionsRatePlanSessionView == null) {
                        electricityRegionsRatePlanSessionView =
                                electricityRegionsRatePlanSessionViewProvider.get();
                    }
                    activeView = electricityRegionsRatePlanSessionView;
                }
                case "gas-tariff" -> {
                    if (gasTariffSessionView == null) {
                        gasTariffSessionView = gasTariffSessionViewProvider.get();
                    }
                    activeView = gasTariffSessionView;
                }
                case "gas-rate-plan" -> {
                    if (gasRatePlanSessionView == null) {
                        gasRatePlanSessionView = gasRatePlanSessionViewProvider.get();
                    }
                    activeView = gasRatePlanSessionView;
                }
                case "gas-regions-rate-plans" -> {
                    if (gasRegionsRatePlanSessionView == null) {
                        gasRegionsRatePlanSessionView = gasRegionsRatePlanSessionViewProvider.get();
                    }
                    activeView = gasRegionsRatePlanSessionView;
                }
                case "device" -> {
                    if (deviceSessionView == null) {
                        deviceSessionView = deviceSessionViewProvider.get();
                    }
                    activeView = deviceSessionView;
                }
                case "subscription" -> {
                    if (subscriptionSessionView == null) {
                        subscriptionSessionView = subscriptionSessionViewProvider.get();
                    }
                    activeView = subscriptionSessionView;
                }
            }
        }

        // A view is added to the stack pane only the first time it is shown. If it still belongs
        // to another Pane, it is first removed from that parent's children.
        if (!centerStackPane.getChildren().contains(activeView)) {
            if (activeView.getParent() != null) {
                Parent parent = activeView.getParent();
                if (parent instanceof Pane) {
                    ((Pane) parent).getChildren().remove(activeView);
                }
            }
            centerStackPane.getChildren().add(activeView);
            // Pins the view to the top of the stack pane, not the default center, when it is
            // smaller than the pane.
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }
        activeView.setManaged(true);
        activeView.setVisible(true);
        // The lambda reads the activeView field when it runs, not when it is posted. If another
        // update happens first, the newer view gets focus.
        Platform.runLater(() -> activeView.requestFocus());
    }
}
