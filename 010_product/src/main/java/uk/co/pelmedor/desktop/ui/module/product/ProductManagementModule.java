/*
 * Manages product sessions in the CRM shell. Electricity and gas tariffs, rate plans, regional
 * rate plan sets, devices and subscriptions each open as a session, and selecting a session
 * switches the module screen and fills one typed selection property. Data reaches a showProduct
 * overload by three paths: open handlers registered with the shell, load methods that fetch the
 * full record behind a lite reference, and create callbacks left to callers. Separately, the
 * restore supplier rebuilds a session from a stored id and session class name. Create methods show
 * a form, build a model object with status NEW and send it to the matching service, while the four
 * service fields are only filled in createView, so handlers, loads and creates depend on that call
 * having run.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;

import org.kordamp.ikonli.Ikon;

import retrofit2.Response;

import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.crm.product.management.model.SupplyType;
import uk.co.pelmedor.crm.product.management.model.Tariff;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.product.device.DeviceSession;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateProductFormView;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateRatePlanFormView;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateTariffFormView;
import uk.co.pelmedor.desktop.ui.module.product.form.EditBillingDetails;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.gas.GasRatePlanSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity.ElectricityRegionsRatePlansSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas.GasRegionsRatePlansSession;
import uk.co.pelmedor.desktop.ui.module.product.subscription.SubscriptionSession;
import uk.co.pelmedor.desktop.ui.module.product.tariff.electricity.ElectricityTariffSession;
import uk.co.pelmedor.desktop.ui.module.product.tariff.gas.GasTariffSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Singleton module whose sessions are typed as ProductSession. Its constructor wires two
 * listeners, one on the selected session and one on the shell, and every later step uses services
 * taken from that shell.
 */
@Singleton
public class ProductManagementModule extends CrmModuleWithSessionSupport<ProductSession<?, ?>, ProductManagementModule> {

    /**
     * Screen keys passed to setScreen by the selection listener, one for each session type that
     * listener checks for.
     */
    public static final String ELECTRICITY_TARIFF_SESSION = "electricity-tariff";
    public static final String GAS_TARIFF_SESSION = "gas-tariff";
    public static final String ELECTRICITY_RATE_PLAN_SESSION = "electricity-rate-plan";
    public static final String ELECTRICITY_REGIONS_RATE_PLANS_SESSION = "electricity-regions-rate-plans";
    public static final String GAS_RATE_PLAN_SESSION = "gas-rate-plan";
    public static final String GAS_REGIONS_RATE_PLANS_SESSION = "gas-regions-rate-plans";
    public static final String DEVICE_SESSION = "device";
    public static final String SUBSCRIPTION_SESSION = "subscription";
    /**
     * Screen key used when the selected session matches none of the eight session types checked in
     * the selection listener.
     */
    public static final String UNKNOWN_PRODUCT_TYPE = "unknown";

    /**
     * Service clients assigned only in createView. They hold null until then, so any handler, load
     * or create method that uses them before the view exists fails with a NullPointerException.
     */
    private ElectricityProductsService electricityProductsService;
    private GasProductsService gasProductsService;
    private ProductsService productsService;
    private RatePlansService ratePlansService;

    public ProductManagementModule() {
        super("Product Management", "Products");

        // Runs on every change of the selected session. A session whose current page is null is
        // first sent to its start page. After that, only the typed property matching the session's
        // class is set; the other typed properties keep whatever they held before and are only
        // cleared together when the selection becomes null.
        selectedSessionProperty().addListener(it -> {
            ProductSession productSession = getSelectedSession();
            if (productSession != null) {
                if (productSession.getCurrentPage() == null) {
                    productSession.showStartPage();
                }
                // Pattern matching picks both the typed property and the screen key. For example,
                // selecting a GasRatePlanSession stores it in selectedGasRatePlanSession and shows
                // the GAS_RATE_PLAN_SESSION screen.
                if (productSession instanceof ElectricityTariffSession electricityTariffSession) {
                    selectedElectricityTariffSession.set(electricityTariffSession);
                    setScreen(ELECTRICITY_TARIFF_SESSION);
                } else if (productSession instanceof GasTariffSession gasTariffSession) {
                    selectedGasTariffSession.set(gasTariffSession);
                    setScreen(GAS_TARIFF_SESSION);
                } else if (productSession instanceof ElectricityRatePlanSession electricityRatePlanSession) {
                    selectedElectricityRatePlanSession.set(electricityRatePlanSession);
                    setScreen(ELECTRICITY_RATE_PLAN_SESSION);
                } else if (productSession instanceof ElectricityRegionsRatePlansSession electricityRegionRatePlanSession) {
                    selectedElectricityRegionsRatePlansSession.set(electricityRegionRatePlanSession);
                    setScreen(ELECTRICITY_REGIONS_RATE_PLANS_SESSION);
                } else if (productSession instanceof GasRatePlanSession gasRatePlanSession) {
                    selectedGasRatePlanSession.set(gasRatePlanSession);
                    setScreen(GAS_RATE_PLAN_SESSION);
                } else if (productSession instanceof GasRegionsRatePlansSession gasRegionRatePlanSession) {
                    selectedGasRegionsRatePlansSession.set(gasRegionRatePlanSession);
                    setScreen(GAS_REGIONS_RATE_PLANS_SESSION);
                } else if (productSession instanceof DeviceSession deviceSession) {
                    selectedDeviceSession.set(deviceSession);
                    setScreen(DEVICE_SESSION);
                } else if (productSession instanceof SubscriptionSession subscriptionSession) {
                    selectedSubscriptionSession.set(subscriptionSession);
                    setScreen(SUBSCRIPTION_SESSION);
                } else {
                    setScreen(UNKNOWN_PRODUCT_TYPE);
                }
            } else {
                // No selection: every typed property is reset to null so views bound to any of
                // them see that nothing is selected.
                selectedElectricityTariffSession.set(null);
                selectedElectricityRatePlanSession.set(null);
                selectedElectricityRegionsRatePlansSession.set(null);
                selectedGasTariffSession.set(null);
                selectedGasRatePlanSession.set(null);
                selectedGasRegionsRatePlansSession.set(null);
                selectedDeviceSession.set(null);
                selectedSubscriptionSession.set(null);
            }
        });

        // The open handlers need a shell to register with, so they are registered from this
        // listener each time the shell property changes to a non-null shell.
        shellProperty().addListener(it -> {
            CrmShell shell = getShell();
            if (shell != null) {
                // Opening a generic Product opens this module, picks a service call from
                // productTypeId, hands it to shell.execute and then selects the module. The loaded
                // record only reaches showProduct in the onSuccess callback, so setSelectedModule
                // is called without waiting for it.
                shell.registerOpenHandler(Product.class, product -> {
                    shell.openModule(this);
                    String productId = product.getProductId();
                    String productTypeId = product.getProductTypeId();
                    // A switch on a String throws NullPointerException when productTypeId is null.
                    // An unrecognised type id falls to default and loads nothing, although the
                    // module is still opened and selected.
                    switch (productTypeId) {
                        case "ElectricitySupply":
                            shell.execute(ServiceInvocation.create("Loading electricity tariff...", () -> {
                                // This lookup goes by product id, whereas loadElectricityTariff
                                // and the restore supplier use getElectricityProductById with the
                                // tariff's own id.
                                return electricityProductsService.getElectricityProductByProductId(productId).execute();
                            }).onSuccess(tariff -> {
                                showProduct(tariff);
                            }));
                            break;
                        case "GasSupply":
                            shell.showError("Error", "Gas tariff lookup not implemented, yet");
                            break;
                        case "Devices":
                            shell.execute(ServiceInvocation.create("Loading device ...", () -> {
                                return productsService.getDevice(productId).execute();
                            }).onSuccess(tariff -> {
                                showProduct(tariff);
                            }));
                            break;
                        case "Subscriptions":
                            shell.execute(ServiceInvocation.create("Loading subscription...", () -> {
                                return productsService.getSubscription(productId).execute();
                            }).onSuccess(tariff -> {
                                showProduct(tariff);
                            }));
                            break;
                        default:
                            break;
                    }
                    shell.setSelectedModule(this);
                });

                // Rate plans arrive already loaded, so they go straight to showProduct with no
                // service call between opening and selecting the module.
                shell.registerOpenHandler(ElectricityRatePlan.class, ratePlan -> {
                    shell.openModule(this);
                    showProduct(ratePlan);
                    shell.setSelectedModule(this);
                });
            }
        });
    }

    // Recreates a session from its id and the simple class name of the session type.
    protected BiFunction<String, String, ProductSession<?, ?>> getRestoreSessionSupplier() {
        // The services are looked up from the shell here instead of read from the fields, so
        // restoring works even before createView has assigned them. getShell must already return a
        // shell when this method is called.
        CrmShell shell = getShell();
        final ElectricityProductsService electricityProductsService = shell.getInstance(ElectricityProductsService.class);
        final GasProductsService gasProductsService = shell.getInstance(GasProductsService.class);
        final ProductsService productsService = shell.getInstance(ProductsService.class);
        final RatePlansService ratePlansService = shell.getInstance(RatePlansService.class);

        // clazz is compared with simple class names. A stored value of "GasTariffSession", for
        // example, leads to getGasProductById(id) and, on a successful response, to
        // GasTariffSession.of with the body. An unknown name or a response that is not successful
        // leaves session null, and null is returned.
        return (String id, String clazz) -> {

            try {
                ProductSession<?, ?> session = null;
                // Retrofit's execute() blocks, so each lookup runs on whatever thread calls the
                // returned function.
                if (clazz.equals(ElectricityTariffSession.class.getSimpleName())) {
                    Response<ElectricityTariff> response = electricityProductsService.getElectricityProductById(id).execute();
                    if (response.isSuccessful()) {
                        session = ElectricityTariffSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(GasTariffSession.class.getSimpleName())) {
                    Response<GasTariff> response = gasProductsService.getGasProductById(id).execute();
                    if (response.isSuccessful()) {
                        session = GasTariffSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(DeviceSession.class.getSimpleName())) {
                    Response<Device> response = productsService.getDevice(id).execute();
                    if (response.isSuccessful()) {
                        session = DeviceSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(SubscriptionSession.class.getSimpleName())) {
                    Response<Subscription> response = productsService.getSubscription(id).execute();
                    if (response.isSuccessful()) {
                        session = SubscriptionSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(ElectricityRatePlanSession.class.getSimpleName())) {
                    Response<ElectricityRatePlan> response = ratePlansService.getElectricityRatePlanById(id).execute();
                    if (response.isSuccessful()) {
                        session = ElectricityRatePlanSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(ElectricityRegionsRatePlansSession.class.getSimpleName())) {
                    Response<ElectricityRegionsRatePlans> response = electricityProductsService.getElectricityRegionsRatePlans(id).execute();
                    if (response.isSuccessful()) {
                        session = ElectricityRegionsRatePlansSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(GasRatePlanSession.class.getSimpleName())) {
                    Response<GasRatePlan> response = ratePlansService.getGasRatePlanById(id).execute();
                    if (response.isSuccessful()) {
                        session = GasRatePlanSession.of(getShell(), response.body());
                    }
                } else if (clazz.equals(GasRegionsRatePlansSession.class.getSimpleName())) {
                    Response<GasRegionsRatePlans> response = gasProductsService.getGasRegionsRatePlans(id).execute();
                    if (response.isSuccessful()) {
                        session = GasRegionsRatePlansSession.of(getShell(), response.body());
                    }
                }
                return session;
            } catch (IOException e) {
                LoggingDomain.SERVICE.error("error while restoring session, id = " + id + ", class = " + clazz);
                return null;
            }
        };
    }

    @Override
    public int getOrder() {
        return 10;
    }

    @Override
    public void close() {
        // After the base class closes the module, the category flag goes back to true, its initial
        // value, so a reopened module starts from the same state as a new one.
        super.close();

        setShowProductCategories(true);
    }

    /**
     * Observable flag that defaults to true and is reset to true by close.
     */
    private final BooleanProperty showProductCategories = new SimpleBooleanProperty(this, "showProductCategories", true);

    public boolean isShowProductCategories() {
        return showProductCategories.get();
    }

    public BooleanProperty showProductCategoriesProperty() {
        return showProductCategories;
    }

    public void setShowProductCategories(boolean showProductCategories) {
        this.showProductCategories.set(showProductCategories);
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_PRODUCT_MANAGEMENT;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // The stylesheet is resolved relative to this class's package. getResource returns null if
        // product.css is absent, which would make toExternalForm throw.
        stylesheets.add(ProductManagementModule.class.getResource("product.css").toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        return true;
    }

    /**
     * Each showProduct overload gives getOrCreateSession the model object plus a no-argument
     * lambda that builds the session type matching it. Building the session is left to that call.
     * Setting the result as the selected session then fires the constructor's selection listener,
     * which picks the screen.
     */
    public void showProduct(ElectricityTariff tariff) {
        setSelectedSession(getOrCreateSession(tariff, () -> ElectricityTariffSession.of(getShell(), tariff)));
    }

    public void showProduct(ElectricityRatePlan ratePlan) {
        setSelectedSession(getOrCreateSession(ratePlan, () -> ElectricityRatePlanSession.of(getShell(), ratePlan)));
    }

    public void showProduct(ElectricityRegionsRatePlans ratePlan) {
        setSelectedSession(getOrCreateSession(ratePlan, () -> ElectricityRegionsRatePlansSession.of(getShell(), ratePlan)));
    }

    public void showProduct(GasTariff tariff) {
        setSelectedSession(getOrCreateSession(tariff, () -> GasTariffSession.of(getShell(), tariff)));
    }

    public void showProduct(GasRatePlan ratePlan) {
        setSelectedSession(getOrCreateSession(ratePlan, () -> GasRatePlanSession.of(getShell(), ratePlan)));
    }

    public void showProduct(GasRegionsRatePlans ratePlan) {
        setSelectedSession(getOrCreateSession(ratePlan, () -> GasRegionsRatePlansSession.of(getShell(), ratePlan)));
    }

    public void showProduct(Device device) {
        setSelectedSession(getOrCreateSession(device, () -> DeviceSession.of(getShell(), device)));
    }

    public void showProduct(Subscription subscription) {
        setSelectedSession(getOrCreateSession(subscription, () -> SubscriptionSession.of(getShell(), subscription)));
    }

    /**
     * Read-only view of the selected session while it is an electricity tariff; within this class
     * only the selection listener writes it.
     */
    private final ReadOnlyObjectWrapper<ElectricityTariffSession> selectedElectricityTariffSession = new ReadOnlyObjectWrapper<>(this, "selectedElectricityTariffSession");

    public final ReadOnlyObjectProperty<ElectricityTariffSession> selectedElectricityTariffSessionProperty() {
        return selectedElectricityTariffSession.getReadOnlyProperty();
    }

    public final ElectricityTariffSession getSelectedElectricityTariffSession() {
        return selectedElectricityTariffSession.get();
    }

    private final ReadOnlyObjectWrapper<GasTariffSession> selectedGasTariffSession = new ReadOnlyObjectWrapper<>(this, "selectedGasTariffSession");

    public final ReadOnlyObjectProperty<GasTariffSession> selectedGasTariffSessionProperty() {
        return selectedGasTariffSession.getReadOnlyProperty();
    }

    public final GasTariffSession getSelectedGasTariffSession() {
        return selectedGasTariffSession.get();
    }

    /**
     * Unlike most typed selections, this one and the gas regions one also have public setters.
     * Code outside the selection listener can therefore change them without changing the selected
     * session itself.
     */
    private final ReadOnlyObjectWrapper<GasRatePlanSession> selectedGasRatePlanSession = new ReadOnlyObjectWrapper<>(this, "selectedGasRatePlanSession");

    public GasRatePlanSession getSelectedGasRatePlanSession() {
        return selectedGasRatePlanSession.get();
    }

    public ReadOnlyObjectWrapper<GasRatePlanSession> selectedGasRatePlanSessionProperty() {
        return selectedGasRatePlanSession;
    }

    public void setSelectedGasRatePlanSession(GasRatePlanSession selectedGasRatePlanSession) {
        this.selectedGasRatePlanSession.set(selectedGasRatePlanSession);
    }

    private final ReadOnlyObjectWrapper<GasRegionsRatePlansSession> selectedGasRegionsRatePlansSession = new ReadOnlyObjectWrapper<>(this, "selectedGasRegionsRatePlansSession");

    public GasRegionsRatePlansSession getSelectedGasRegionsRatePlansSession() {
        return selectedGasRegionsRatePlansSession.get();
    }

    public ReadOnlyObjectProperty<GasRegionsRatePlansSession> selectedGasRegionsRatePlansSessionProperty() {
        return selectedGasRegionsRatePlansSession.getReadOnlyProperty();
    }

    public void setSelectedGasRegionsRatePlansSession(GasRegionsRatePlansSession selectedGasRegionsRatePlansSession) {
        this.selectedGasRegionsRatePlansSession.set(selectedGasRegionsRatePlansSession);
    }

    private final ReadOnlyObjectWrapper<ElectricityRatePlanSession> selectedElectricityRatePlanSession = new ReadOnlyObjectWrapper<>(this, "selectedElectricityRatePlanSession");

    public final ReadOnlyObjectProperty<ElectricityRatePlanSession> selectedElectricityRatePlanSessionProperty() {
        return selectedElectricityRatePlanSession.getReadOnlyProperty();
    }

    public final ElectricityRatePlanSession getSelectedElectricityRatePlanSession() {
        return selectedElectricityRatePlanSession.get();
    }

    private final ReadOnlyObjectWrapper<ElectricityRegionsRatePlansSession> selectedElectricityRegionsRatePlansSession = new ReadOnlyObjectWrapper<>(this, "selectedElectricityRegionsRatePlansSession");

    public final ReadOnlyObjectProperty<ElectricityRegionsRatePlansSession> selectedElectricityRegionsRatePlansSessionProperty() {
        return selectedElectricityRegionsRatePlansSession.getReadOnlyProperty();
    }

    public final ElectricityRegionsRatePlansSession getSelectedElectricityRegionsRatePlansSession() {
        return selectedElectricityRegionsRatePlansSession.get();
    }

    private final ReadOnlyObjectWrapper<DeviceSession> selectedDeviceSession = new ReadOnlyObjectWrapper<>(this, "selectedDeviceSession");

    public DeviceSession getSelectedDeviceSession() {
        return selectedDeviceSession.get();
    }

    public ReadOnlyObjectProperty<DeviceSession> selectedDeviceSessionProperty() {
        return selectedDeviceSession.getReadOnlyProperty();
    }

    private final ReadOnlyObjectWrapper<SubscriptionSession> selectedSubscriptionSession = new ReadOnlyObjectWrapper<>(this, "selectedSubscriptionSession");

    public SubscriptionSession getSelectedSubscriptionSession() {
        return selectedSubscriptionSession.get();
    }

    public ReadOnlyObjectProperty<SubscriptionSession> selectedSubscriptionSessionProperty() {
        return selectedSubscriptionSession.getReadOnlyProperty();
    }

    /**
     * Besides building the view, this method is where the four service fields are assigned, so it
     * must run before any handler, load or create method uses them. The view itself comes from
     * shell.getInstance.
     */
    @Override
    public ProductManagementModuleView createView() {
        CrmShell shell = getShell();
        electricityProductsService = shell.getInstance(ElectricityProductsService.class);
        gasProductsService = shell.getInstance(GasProductsService.class);
        productsService = shell.getInstance(ProductsService.class);
        ratePlansService = shell.getInstance(RatePlansService.class);
        return shell.getInstance(ProductManagementModuleView.class);
    }

    /**
     * Shows the tariff form and, on submit, builds an ElectricityTariff from it. It fixes the
     * category and type ids and adds the electricity-only fields, supply direction and half-hourly
     * charging, before sending it. onSuccess is checked first, so a null callback fails before any
     * form opens; it receives the created tariff only when the invocation succeeds.
     */
    public void createElectricityTariff(Consumer<ElectricityTariff> onSuccess) {
        Objects.requireNonNull(onSuccess, "onSuccess callback can not be null");

        CreateTariffFormView formView = new CreateTariffFormView(getShell(), CreateTariffFormView.TariffFormType.ELECTRICITY);
        getShell().showFormView("Add Electricity Tariff ", formView, json -> {
            ElectricityTariff tariff = new ElectricityTariff();
            initializeTariffWithFormData(formView, tariff);
            tariff.setPrimaryProductCategoryId("EnergySupply");
            tariff.setProductTypeId("ElectricitySupply");
            tariff.setSupplyDirection(formView.getSupplyDirection());
            tariff.setHalfHourlyCharging(formView.isChargePerHalfHour());

            getShell().execute(ServiceInvocation.create("Creating electricity tariff ...", () -> {
                return electricityProductsService.createElectricityTariff(tariff).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    /**
     * Same flow as createElectricityTariff, but without supply direction or half-hourly charging
     * and with the type id GasSupply, sent through the gas products service.
     */
    public void createGasTariff(Consumer<GasTariff> onSuccess) {
        Objects.requireNonNull(onSuccess, "onSuccess callback can not be null");

        CreateTariffFormView formView = new CreateTariffFormView(getShell(), CreateTariffFormView.TariffFormType.GAS);
        getShell().showFormView("Add Gas Tariff ", formView, json -> {
            GasTariff tariff = new GasTariff();
            initializeTariffWithFormData(formView, tariff);
            tariff.setPrimaryProductCategoryId("EnergySupply");
            tariff.setProductTypeId("GasSupply");

            getShell().execute(ServiceInvocation.create("Creating gas tariff ...", () -> {
                return gasProductsService.createGasTariff(tariff).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    /**
     * The rate plan form only supplies name, description and property type; SupplyType chooses the
     * form variant. The created plan comes back through onSuccess.
     */
    public void createElectricityRatePlan(Consumer<ElectricityRatePlan> onSuccess) {
        Objects.requireNonNull(onSuccess, "onSuccess callback can not be null");

        CreateRatePlanFormView formView = new CreateRatePlanFormView(getShell(), SupplyType.ELECTRICITY);
        getShell().showFormView("Add Electricity Rate Plan", formView, json -> {
            ElectricityRatePlan ratePlan = new ElectricityRatePlan();
            initRatePlanFromFormView(formView, ratePlan);
            getShell().execute(ServiceInvocation.create("Creating electricity rate plan ...", () -> {
                return ratePlansService.createElectricityRatePlan(ratePlan).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    public void createGasRatePlan(Consumer<GasRatePlan> onSuccess) {
        Objects.requireNonNull(onSuccess, "onSuccess callback can not be null");

        CreateRatePlanFormView formView = new CreateRatePlanFormView(getShell(), SupplyType.GAS);
        getShell().showFormView("Add Gas Rate Plan", formView, json -> {
            GasRatePlan ratePlan = new GasRatePlan();
            initRatePlanFromFormView(formView, ratePlan);
            getShell().execute(ServiceInvocation.create("Creating gas rate plan ...", () -> {
                return ratePlansService.createGasRatePlan(ratePlan).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    /**
     * Regional electricity rate plan sets reuse the rate plan form. They are created through the
     * electricity products service rather than the rate plans service. Since
     * initRatePlanFromFormView takes a RatePlanLite, every type passed to it is a RatePlanLite.
     */
    public void createElectricityRegionsRatePlans(Consumer<ElectricityRegionsRatePlans> onSuccess) {
        Objects.requireNonNull(onSuccess, "onSuccess callback can not be null");

        CreateRatePlanFormView formView = new CreateRatePlanFormView(getShell(), SupplyType.ELECTRICITY);
        getShell().showFormView("Add Regions Rate Plans (Electricity)", formView, json -> {
            ElectricityRegionsRatePlans ratePlan = new ElectricityRegionsRatePlans();
            initRatePlanFromFormView(formView, ratePlan);
            getShell().execute(ServiceInvocation.create("Creating rate plan (electricity regions) ...", () -> {
                return electricityProductsService.createElectricityRegionsRatePlans(ratePlan).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    /**
     * Gas counterpart of createElectricityRegionsRatePlans, created through the gas products
     * service.
     */
    public void createGasRegionsRatePlans(Consumer<GasRegionsRatePlans> onSuccess) {
        CreateRatePlanFormView formView = new CreateRatePlanFormView(getShell(), SupplyType.GAS);
        getShell().showFormView("Add Regions Rate Plans (Gas)", formView, json -> {
            GasRegionsRatePlans ratePlan = new GasRegionsRatePlans();
            initRatePlanFromFormView(formView, ratePlan);
            getShell().execute(ServiceInvocation.create("Creating rate plan (gas regions) ...", () -> {
                return gasProductsService.createGasRegionsRatePlans(ratePlan).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    /**
     * The caller's product type supplies both the form title and the product type id; a type named
     * X gives the title "Add X Subscription". The category is always Subscriptions. A null
     * productType throws as soon as the title is built.
     */
    public void createSubscription(ProductType productType, Consumer<Subscription> onSuccess) {
        CreateProductFormView formView = new CreateProductFormView(getShell());
        getShell().showFormView("Add " + productType.getName() + " Subscription", formView, json -> {
            Subscription subscription = new Subscription();
            subscription.setPrimaryProductCategoryId("Subscriptions");
            subscription.setProductTypeId(productType.getId());
            initProductFromForm(formView, subscription);
            getShell().execute(ServiceInvocation.create("Creating subscription ...", () -> {
                return productsService.createSubscription(subscription).execute();
            }).onSuccess(onSuccess::accept));
        });
    }

    /**
     * Same as createSubscription but in the Devices category. After the caller's callback has run,
     * the new device is also announced on the shell's info bus through created.
     */
    public void createDevice(ProductType productType, Consumer<Device> onSuccess) {
        CreateProductFormView formView = new CreateProductFormView(getShell());
        getShell().showFormView("Add " + productType.getName() + " Device", formView, json -> {
            Device device = new Device();
            device.setPrimaryProductCategoryId("Devices");
            device.setProductTypeId(productType.getId());
            initProductFromForm(formView, device);
            getShell().execute(ServiceInvocation.create("Creating device ...", () -> {
                return productsService.createDevice(device).execute();
            }).onSuccess(newDevice -> {
                onSuccess.accept(newDevice);
                getShell().getInfoBus().created(newDevice);
            }));
        });
    }

    /**
     * Each load method uses only the id of the object it is given and fetches the full record. The
     * record goes to the showProduct overload for its type, so the screen changes only once the
     * load succeeds.
     */
    public void loadElectricityTariff(TariffLite tariffLite) {
        getShell().execute(ServiceInvocation.create("Loading electricity tariff ...", () -> {
            return electricityProductsService.getElectricityProductById(tariffLite.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    public void loadElectricityRatePlan(RatePlanLite plan) {
        getShell().execute(ServiceInvocation.create("Loading electricity rate plan ...", () -> {
            return ratePlansService.getElectricityRatePlanById(plan.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    public void loadElectricityRegionsRatePlans(RatePlanLite plan) {
        getShell().execute(ServiceInvocation.create("Loading electricity regions rate plans ...", () -> {
            return electricityProductsService.getElectricityRegionsRatePlans(plan.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    public void loadGasTariff(TariffLite tariffLite) {
        getShell().execute(ServiceInvocation.create("Loading gas tariff ...", () -> {
            return gasProductsService.getGasProductById(tariffLite.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    public void loadGasRatePlan(RatePlanLite plan) {
        getShell().execute(ServiceInvocation.create("Loading gas rate plan ...", () -> {
            return ratePlansService.getGasRatePlanById(plan.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    public void loadGasRegionsRatePlans(RatePlanLite plan) {
        getShell().execute(ServiceInvocation.create("Loading gas regions rate plans ...", () -> {
            return gasProductsService.getGasRegionsRatePlans(plan.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    /**
     * A Device already in hand is still fetched again by id, and the session is built from the
     * copy the service returns.
     */
    public void loadDevice(Device device) {
        getShell().execute(ServiceInvocation.create("Loading device ...", () -> {
            return productsService.getDevice(device.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    public void loadSubscription(Subscription subscription) {
        getShell().execute(ServiceInvocation.create("Loading subscription ...", () -> {
            return productsService.getSubscription(subscription.getId()).execute();
        }).onSuccess(this::showProduct));
    }

    /**
     * Copies the fields shared by all tariffs from the form. Name and description are trimmed, so
     * a null value would throw. The sales start goes through startOfDay and both end dates through
     * endOfDay of TimeUtils.LondonTime; unlike in initProductFromForm, the end dates are not
     * null-checked here. The currency is stored as its code, and every new tariff starts as NEW.
     */
    private void initializeTariffWithFormData(CreateTariffFormView formView, Tariff tariff) {
        tariff.setName(formView.getProductName().trim());
        tariff.setDescription(formView.getProductDescription().trim());
        tariff.setTariffType(formView.getTariffType());
        tariff.setCustomerType(formView.getCustomerType());
        tariff.setSalesStartDate(TimeUtils.LondonTime.startOfDay(formView.getSalesStartDate()));
        tariff.setSalesEndDate(TimeUtils.LondonTime.endOfDay(formView.getSalesEndDate()));
        tariff.setExpiryDate(TimeUtils.LondonTime.endOfDay(formView.getProductExpirationDate()));
        tariff.setBillingFrequencies(formView.getBillingFrequencies());
        tariff.setCurrencyCode(formView.getCurrency().getCurrencyCode());
        tariff.setExitFees(formView.getExitFees());
        tariff.setProductStatus(ProductStatus.NEW);
    }

    /**
     * Copies the common product fields for devices and subscriptions. Name and description are
     * trimmed, the sales start is required, and status starts as NEW.
     */
    private void initProductFromForm(CreateProductFormView formView, Product product) {
        product.setName(formView.getProductName().trim());
        product.setDescription(formView.getProductDescription().trim());
        product.setProductStatus(ProductStatus.NEW);
        product.setSalesStartDate(TimeUtils.LondonTime.startOfDay(formView.getSalesStartDate()));
        // The sales end and expiry dates are optional in the form.
        product.setSalesEndDate(formView.getSalesEndDate() == null ? null : TimeUtils.LondonTime.endOfDay(formView.getSalesEndDate()));
        product.setExpiryDate(formView.getProductExpirationDate() == null ? null : TimeUtils.LondonTime.endOfDay(formView.getProductExpirationDate()));
    }

    /**
     * Shared by all four rate plan kinds. Name and description are trimmed, so neither may be
     * null, and every new plan starts as NEW.
     */
    private void initRatePlanFromFormView(CreateRatePlanFormView formView, RatePlanLite ratePlan) {
        ratePlan.setName(formView.getRatePlanName().trim());
        ratePlan.setDescription(formView.getRatePlanDescription().trim());
        ratePlan.setPropertyType(formView.getPropertyType());
        ratePlan.setStatus(ProductStatus.NEW);
    }

    /**
     * Fills the billing form from the product and, on submit, writes the edited values back into
     * the same product object before running onSuccess. Nothing is sent to a service here, so any
     * saving must happen in onSuccess. Electricity tariffs edit half-hourly charging, currency,
     * frequencies and exit fees; gas tariffs the same without half-hourly charging; any other
     * product only its currency.
     */
    public void editBillingDetails(Product product, Runnable onSuccess) {
        EditBillingDetails form = new EditBillingDetails(getShell(), getProductType(product));
        if (product instanceof ElectricityTariff tariff) {
            form.setChargePerHalfHour(tariff.isHalfHourlyCharging());
            form.setCurrency(tariff.getCurrencyCode());
            // Each billing frequency becomes a form Value whose id and label are both
            // frequency.name().
            form.getFrequencyList().setAll(tariff.getBillingFrequencies().stream()
                    .map(frequency -> Value.create().withId(frequency.name()).withLabel(frequency.name()))
                    .collect(Collectors.toList()));
            form.setExitFees(tariff.getExitFees());
        } else if (product instanceof GasTariff gasTariff) {
            form.setCurrency(gasTariff.getCurrencyCode());
            form.getFrequencyList().setAll(gasTariff.getBillingFrequencies().stream()
                    .map(frequency -> Value.create().withId(frequency.name()).withLabel(frequency.name()))
                    .collect(Collectors.toList()));
            form.setExitFees(gasTariff.getExitFees());
        } else {
            form.setCurrency(product.getCurrencyCode());
        }

        getShell().showFormView("Billing Details", form, result -> {
            // The type checks are repeated in the callback, so each edited field is written back
            // to the concrete product type it was read from.
            if (product instanceof ElectricityTariff electricityTariff) {
                electricityTariff.setHalfHourlyCharging(form.isChargePerHalfHour());
                electricityTariff.setCurrencyCode(form.getCurrency());
                electricityTariff.setBillingFrequencies(form.getBillingFrequencies());
                electricityTariff.setExitFees(form.getExitFees());
            } else if (product instanceof GasTariff gasTariff) {
                gasTariff.setCurrencyCode(form.getCurrency());
                gasTariff.setBillingFrequencies(form.getBillingFrequencies());
                gasTariff.setExitFees(form.getExitFees());
            } else {
                product.setCurrencyCode(form.getCurrency());
            }
            onSuccess.run();
        });
    }

    /**
     * Chooses the billing form variant. Anything that is not a Device, Subscription or GasTariff,
     * an electricity tariff included, gets ELECTRICITY.
     */
    private EditBillingDetails.ProductType getProductType(Product product) {
        if (product instanceof Device) {
            return EditBillingDetails.ProductType.DEVICE;
        } else if (product instanceof Subscription) {
            return EditBillingDetails.ProductType.SUBSCRIPTION;
        } else if (product instanceof GasTariff) {
            return EditBillingDetails.ProductType.GAS;
        } else {
            return EditBillingDetails.ProductType.ELECTRICITY;
        }
    }
}
