/*
 * Drives a product browser screen: a categories view shows product type summaries fetched from the
 * products service, and choosing one sets the `view` property, whose listener fetches that kind's
 * list view from its provider and shows it in a shell drawer. `showProduct` relies on this order,
 * because the listener assigns the list view field that `showProduct` then calls `load` on. Create
 * actions hand off to the module and, once it reports the new item, refresh the active list and
 * the category summaries. Create, update and delete events for rate plans and products from the
 * info bus also reload the summaries.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductCategory;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.ProductTypeSummary;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;
import uk.co.pelmedor.desktop.ui.module.product.util.MultiProductStatus;

/**
 * One instance per injector, so the list view fields and listeners below persist for as long as
 * the injector does.
 */
@Singleton
public class ProductBrowserController extends ControllerBase {

    @FXML
    private LoadingPane categoriesViewLoadingPane;

    @FXML
    private ProductCategoriesView categoriesView;

    /**
     * Each constant names one screen state and carries its label; CATEGORY_BROWSER is the only
     * state with no drawer open.
     */
    public enum View {
        CATEGORY_BROWSER("Category Browser"),
        ELECTRICITY_TARIFFS("Electricity Tariffs"),
        ELECTRICITY_REGIONS_RATE_PLANS("Electricity Rate Plans (Regions)"),
        ELECTRICITY_RATE_PLANS("Electricity Rate Plans"),
        GAS_TARIFFS("Gas Tariffs"),
        GAS_RATE_PLANS("Gas Rate Plans"),
        GAS_REGIONS_RATE_PLANS("Gas Regions Rate Plans"),
        DEVICES("Generic Product"),
        SUBSCRIPTIONS("Subscriptions");

        private final String displayName;

        View(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Starts at CATEGORY_BROWSER; every change opens or closes the drawer through the listener in
     * initialize. Setting the value it already holds fires no listener, so no new list view is
     * fetched.
     */
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view", View.CATEGORY_BROWSER);

    public final ObjectProperty<View> viewProperty() {
        return view;
    }

    @Inject
    private ProductsService productsService;

    @Inject
    private ProductManagementModule module;

    /**
     * Each provider is asked only when its view is selected, and the matching field further down
     * keeps the result.
     */
    @Inject
    private Provider<DevicesListView> devicesListViewProvider;

    @Inject
    private Provider<SubscriptionsListView> subscriptionsListViewProvider;

    @Inject
    private Provider<ElectricityRegionsRatePlansListView> electricityRegionsRatePlansListViewProvider;

    @Inject
    private Provider<GasRegionsRatePlansListView> gasRegionsRatePlansListViewProvider;

    @Inject
    private Provider<ElectricityTariffsListView> electricityTariffsListViewProvider;

    @Inject
    private Provider<GasTariffsListView> gasTariffsListViewProvider;

    @Inject
    private Provider<ElectricityRatePlansListView> electricityRatePlansListViewProvider;

    @Inject
    private Provider<GasRatePlansListView> gasRatePlansListViewProvider;

    /**
     * These stay null until their view is first selected; refresh and showProduct call methods on
     * them without null checks.
     */
    private DevicesListView devicesListView;
    private SubscriptionsListView subscriptionsListView;
    private ElectricityRegionsRatePlansListView electricityRegionsRatePlansListView;
    private GasRegionsRatePlansListView gasRegionsRatePlansListView;
    private ElectricityTariffsListView electricityTariffsListView;
    private GasTariffsListView gasTariffsListView;
    private ElectricityRatePlansListView electricityRatePlansListView;
    private GasRatePlansListView gasRatePlansListView;

    /**
     * Wires the categories view to this controller, registers the listeners, and only then loads
     * the first summary.
     */
    public void initialize(URL location, ResourceBundle resources) {
        categoriesView.setOnShowProductType(this::showProduct);
        categoriesView.setOnCreateProduct(this::createProduct);
        categoriesView.setShell(shell);

        // Returning the module to category mode sets CATEGORY_BROWSER, which in turn closes the
        // drawer through the view listener.
        module.showProductCategoriesProperty().addListener(observable -> {
            if (module.isShowProductCategories()) {
                view.set(View.CATEGORY_BROWSER);
            }
        });

        // Only CREATED, DELETED and UPDATED reload the summaries; any other event type falls
        // through the switch and is ignored.
        InfoBus.InfoBusListener infoBusListener = evt -> {
            switch (evt.getType()) {
                case CREATED, DELETED, UPDATED -> {
                    loadProductsSummary();
                }
            }
        };
        // The same listener serves both classes, so an event for either one reloads the whole
        // summary.
        infoBus.registerListener(RatePlanLite.class, infoBusListener);
        infoBus.registerListener(Product.class, infoBusListener);
        
        // An invalidation listener; calling view.get() inside it revalidates the property so that
        // later changes fire it again.
        this.view.addListener(observable -> {
            boolean showDrawer = true;
            Node productListView = null;
            // CATEGORY_BROWSER leaves productListView null, which takes the closeDrawer branch
            // below.
            switch (view.get()) {
                case CATEGORY_BROWSER -> showDrawer = false;
                case ELECTRICITY_TARIFFS -> {
                    electricityTariffsListView = electricityTariffsListViewProvider.get();
                    productListView = wrap(electricityTariffsListView);
                }
                case ELECTRICITY_REGIONS_RATE_PLANS -> {
                    electricityRegionsRatePlansListView = electricityRegionsRatePlansListViewProvider.get();
                    productListView = wrap(electricityRegionsRatePlansListView);
                }
                case ELECTRICITY_RATE_PLANS -> {
                    electricityRatePlansListView = electricityRatePlansListViewProvider.get();
                    productListView = wrap(electricityRatePlansListView);
                }
                case GAS_TARIFFS -> {
                    gasTariffsListView = gasTariffsListViewProvider.get();
                    productListView = wrap(gasTariffsListView);
                }
                case GAS_RATE_PLANS -> {
                    gasRatePlansListView = gasRatePlansListViewProvider.get();
                    productListView = wrap(gasRatePlansListView);
                }
                case GAS_REGIONS_RATE_PLANS -> {
                    gasRegionsRatePlansListView = gasRegionsRatePlansListViewProvider.get();
                    productListView = wrap(gasRegionsRatePlansListView);
                }
                case DEVICES -> {
                    devicesListView = devicesListViewProvider.get();
                    productListView = wrap(devicesListView);
                }
                case SUBSCRIPTIONS -> {
                    subscriptionsListView = subscriptionsListViewProvider.get();
                    productListView = wrap(subscriptionsListView);
                }
            }

            if (productListView != null) {
                StackPane wrapper = new StackPane(productListView);

                // The drawer is keyed to the module with the id string "product.list.drawer".
                Shell.Drawer drawer = new Shell.Drawer(wrapper, module, "product.list.drawer");
                // Closing the drawer resets the view to CATEGORY_BROWSER, which fires this
                // listener again and calls shell.closeDrawer.
                drawer.setOnClose(() -> view.set(View.CATEGORY_BROWSER));
                shell.showDrawer(drawer);
            } else {
                shell.closeDrawer();
            }
        });

        loadProductsSummary();
    }

    /**
     * Adds 20 pixels of bottom padding around the node and no padding on the other sides.
     */
    private Node wrap(Node node) {
        StackPane stackPane = new StackPane(node);
        stackPane.setPadding(new Insets(0, 0, 20, 0));
        return stackPane;
    }

    /**
     * Leaves category mode before the null check, so a summary with no category still turns
     * category mode off but opens nothing.
     */
    private void showProduct(ProductTypeSummary summary, MultiProductStatus status) {
        ProductCategory category = summary.getProductCategory();
        ProductType type = summary.getProductType();

        module.setShowProductCategories(false);

        if (category == null) return;

        // Dispatch is on the category name, then on the type name. For example, "RatePlans" with
        // "Gas Rate Plan" sets GAS_RATE_PLANS, the listener fetches gasRatePlansListView, and then
        // load(status) runs on it. Names that match no case do nothing.
        switch (category.getName()) {
            case "EnergySupply" -> {
                switch (type.getName()) {
                    case "Electricity" -> {
                        view.set(View.ELECTRICITY_TARIFFS);
                        electricityTariffsListView.load(status);
                    }
                    case "Gas" -> {
                        view.set(View.GAS_TARIFFS);
                        gasTariffsListView.load(status);
                    }
                }
            }
            case "RatePlans" -> {
                switch (type.getName()) {
                    case "Electricity Rate Plan" -> {
                        view.set(View.ELECTRICITY_RATE_PLANS);
                        electricityRatePlansListView.load(status);
                    }
                    case "Gas Rate Plan" -> {
                        view.set(View.GAS_RATE_PLANS);
                        gasRatePlansListView.load(status);
                    }
                }
            }
            case "RegionsRatePlans" -> {
                switch (type.getName()) {
                    case "Electricity Regions Rate Plans" -> {
                        view.set(View.ELECTRICITY_REGIONS_RATE_PLANS);
                        electricityRegionsRatePlansListView.load(status);
                    }
                    case "Gas Regions Rate Plans" -> {
                        view.set(View.GAS_REGIONS_RATE_PLANS);
                        gasRegionsRatePlansListView.load(status);
                    }
                }
            }
            // Devices and Subscriptions do not branch on the type name; they pass the type to the
            // list view before loading, so one view serves every type in the category.
            case "Devices" -> {
                view.set(View.DEVICES);
                devicesListView.setProductType(type);
                devicesListView.load(status);
            }
            case "Subscriptions" -> {
                view.set(View.SUBSCRIPTIONS);
                subscriptionsListView.setProductType(type);
                subscriptionsListView.load(status);
            }
        }
    }

    /**
     * Uses the same name matching as showProduct. An unknown category shows a warning, but a known
     * category with an unknown type does nothing. There is no null check on the category here.
     */
    private void createProduct(ProductTypeSummary summary) {
        ProductCategory category = summary.getProductCategory();
        ProductType type = summary.getProductType();

        switch (category.getName()) {
            case "EnergySupply" -> {
                    switch (type.getName()) {
                        case "Electricity" -> {
                            createElectricityTariff();
                        }
                        case "Gas" -> {
                            createGasTariff();
                        }
                    }
            }
            case "RatePlans" -> {
                    switch (type.getName()) {
                        case "Electricity Rate Plan" -> {
                            createElectricityRatePlan();
                        }
                        case "Gas Rate Plan" -> {
                            createGasRatePlan();
                        }
                    }
            }
            case "RegionsRatePlans" -> {
                    switch (type.getName()) {
                        case "Electricity Regions Rate Plans" -> {
                            createElectricityRegionsRatePlans();
                        }
                        case "Gas Regions Rate Plans" -> {
                            createGasRegionsRatePlans();
                        }
                    }
            }
            case "Devices" -> createDevice(type);
            case "Subscriptions" -> createSubscription(type);
            default -> {
                // The category name is bolded through MarkdownUtil because the warning text is
                // shown as markdown.
                shell.showWarning("Create Product",
                         "Unsupported product creation. Product type: " + MarkdownUtil.bold(category.getName()));
            }
        }
    }

    /**
     * Puts the loading pane into its loading state first; the service call then ends in either
     * success or error on the same pane.
     */
    private void loadProductsSummary() {
        categoriesViewLoadingPane.load();
        shell.execute(
                ServiceInvocation.create(
                        "Loading products summary ...",
                        () -> productsService.getProductBrowserSummaries().execute()
                )
                .onSuccess(summaries -> {
                    // The summaries are set before the pane reports success, so the pane never
                    // shows an empty view as loaded.
                    categoriesView.setSummaries(summaries);
                    categoriesViewLoadingPane.success();
                })
                .onFailure((title, error) -> {
                    categoriesViewLoadingPane.error(error);
                })
        );
    }

    /**
     * Refreshes only the screen currently shown: the summary in category mode, otherwise that
     * view's list.
     */
    public void refresh() {
        switch (view.get()) {
            case CATEGORY_BROWSER -> loadProductsSummary();
            case ELECTRICITY_TARIFFS -> electricityTariffsListView.refresh();
            case ELECTRICITY_REGIONS_RATE_PLANS -> electricityRegionsRatePlansListView.refresh();
            case ELECTRICITY_RATE_PLANS -> electricityRatePlansListView.refresh();
            case GAS_TARIFFS -> gasTariffsListView.refresh();
            case GAS_RATE_PLANS -> gasRatePlansListView.refresh();
            case GAS_REGIONS_RATE_PLANS -> gasRegionsRatePlansListView.refresh();
            case DEVICES -> devicesListView.refresh();
            case SUBSCRIPTIONS -> subscriptionsListView.refresh();
        }
    }

    // ------------------------------------------------------------------------
    // Create product
    // ------------------------------------------------------------------------

    private void createElectricityTariff() {
        // The module runs this callback with the created item; the item is loaded through the
        // module, and then the lists are refreshed.
        module.createElectricityTariff(tariffLite -> {
            module.loadElectricityTariff(tariffLite);
            refreshAfterCreation();
        });
    }

    private void createElectricityRatePlan() {
        module.createElectricityRatePlan(ratePlanLite -> {
            module.loadElectricityRatePlan(ratePlanLite);
            refreshAfterCreation();
        });
    }

    private void createElectricityRegionsRatePlans() {
        module.createElectricityRegionsRatePlans(ratePlanLite -> {
            module.loadElectricityRegionsRatePlans(ratePlanLite);
            refreshAfterCreation();
        });
    }

    private void createGasTariff() {
        module.createGasTariff(tariffLite -> {
            module.loadGasTariff(tariffLite);
            refreshAfterCreation();
        });
    }

    private void createGasRatePlan() {
        module.createGasRatePlan(ratePlanLite -> {
            module.loadGasRatePlan(ratePlanLite);
            refreshAfterCreation();
        });
    }

    private void createGasRegionsRatePlans() {
        module.createGasRegionsRatePlans(ratePlanLite -> {
            module.loadGasRegionsRatePlans(ratePlanLite);
            refreshAfterCreation();
        });
    }

    private void createDevice(ProductType type) {
        // Devices and subscriptions pass the chosen type through, because one create flow covers
        // several types.
        module.createDevice(type, device -> {
            module.loadDevice(device);
            refreshAfterCreation();
        });
    }

    private void createSubscription(ProductType type) {
        module.createSubscription(type, subscription -> {
            module.loadSubscription(subscription);
            refreshAfterCreation();
        });
    }

    /**
     * In category mode refresh() has already reloaded the summary. In any other view it reloads
     * only the list, so the summary is loaded here too to keep both up to date without fetching it
     * twice.
     */
    private void refreshAfterCreation() {
        refresh();
        if (view.get() != View.CATEGORY_BROWSER) {
            loadProductsSummary();
        }
    }

}
