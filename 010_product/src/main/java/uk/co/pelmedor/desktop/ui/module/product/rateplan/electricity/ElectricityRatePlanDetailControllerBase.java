/*
 * Drives an electricity rate plan detail screen: it holds global and region price factors, builds
 * one profile class view per profile class that matches the property type and filter, and mirrors
 * the session's dirty state and audit log. Setting the rates map or the profile class filter
 * rebuilds the profile class views. The rebuilt views feed a combined dirty binding that marks the
 * session dirty. Changes to the global or region factor lists, or to a view's selected rate,
 * refill that view's four price factor lists. Subclasses supply the add, clear and remove actions
 * through the abstract hooks, while edit, copy and duplicate are handled here.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.PriceFactorsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorDomain;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.RatePlanType;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.util.CopyUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.ProfileClassController;
import uk.co.pelmedor.desktop.ui.module.product.views.ProfileClassView;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanChart;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanTitlePane;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Base class for electricity rate plan detail controllers. Manages the global
 * price factors, the profile class views with their tiers and the audit log.
 * When a quotation is set, the price factor views are not editable.
 *
 * @param <T> rate plan type to load up
 * @param <S> session holding the rate plan
 */
@Singleton
public abstract class ElectricityRatePlanDetailControllerBase<T extends RatePlanLite, S extends Session<T, ?>> extends SessionController<T, S> {

    @FXML
    protected ElectricityPriceFactorsView globalPriceFactorsView;
    @FXML
    protected SectionPane auditTrailSectionPane;
    @FXML
    protected AdditionalFieldsView additionalFieldsView;
    @FXML
    protected AuditLogView auditLogView;
    @FXML
    protected RatePlanTitlePane titlePane;
    @FXML
    protected RatePlanChart chart;
    /**
     * Gets one child per profile class the first time that class is shown; children are only
     * hidden and unmanaged later, never removed.
     */
    @FXML
    private VBox profileClassContainer;

    @Inject
    protected ElectricityProductsService electricityProductsService;
    @Inject
    protected RatePlansService ratePlansService;
    @Inject
    protected AuditTrailServices auditTrailServices;
    @Inject
    protected PriceFactorsService priceFactorsService;
    @Inject
    protected Provider<ElectricityPriceFactorDialogPane> electricityPriceFactorDialogProvider;
    @Inject
    private CopyUtil copyUtil;

    /**
     * Selects which profile classes are shown. No listener watches it, so a change only takes
     * effect on the next change of the rates map or filter; set it before the rates map.
     */
    private final ObjectProperty<PropertyType> propertyType = new SimpleObjectProperty<>(this, "propertyType");
    /**
     * Replacing this map rebuilds the profile class views. Writing into the current map, as
     * addProfileClass and copyProfileClasses do, triggers no rebuild, because the property only
     * fires when a different map is set.
     */
    private final ObjectProperty<Map<ProfileClass, List<Rate>>> profileClassRatesMap = new SimpleObjectProperty<>(this, "profileClassRatesMap");

    /**
     * Rebuilt in enum declaration order on every createProfileClasses call; each entry has a view
     * in profileClassViewMap, which the expand, collapse and duplicate actions rely on.
     */
    protected final List<ProfileClass> currentlyUsedProfileClasses = new ArrayList<>();
    /**
     * Caches one view per profile class for the controller's lifetime, so its callbacks and
     * bindings are wired only once.
     */
    private final Map<ProfileClass, ProfileClassView> profileClassViewMap = new HashMap<>();
    /**
     * Remembers each profile class view's expanded state; it starts as false the first time a
     * class is shown.
     */
    private final Map<ProfileClass, Boolean> profileClassExpansionMap = new HashMap<>();
    /**
     * Maps each profile class to the id of its selected rate, and is shared with the chart so the
     * chart can show the selected tier.
     */
    private final ObservableMap<ProfileClass, Integer> profileClassSelectedTierMap = FXCollections.observableHashMap();

    /**
     * Bound to the OR of all shown profile class presenters' dirty flags; the binding is replaced
     * on every rebuild.
     */
    private final BooleanProperty profileClassesDirty = new SimpleBooleanProperty();

    /**
     * While non-null, the global and profile class price factor views are read-only, through
     * bindings on isNull().
     */
    private final ObjectProperty<ElectricityQuotation> quotation = new SimpleObjectProperty<>(this, "quotation");
    private final ObjectProperty<ElectricityDistributionRegion> selectedRegion = new SimpleObjectProperty<>(this, "selectedRegion");
    /**
     * When the session turns clean, every cached profile class controller is reset to clean,
     * including hidden ones, so the combined dirty binding drops back to false.
     */
    private final ChangeListener<Boolean> dirtyListener = (observable, oldDirty, newDirty) -> {
        if (!newDirty) {
            profileClassViewMap.values().forEach(view -> {
                ProfileClassController controller = view.getController();
                controller.setDirty(false);
            });
        }
    };
    /**
     * The session's dirty property only holds this weak wrapper, and the strong dirtyListener
     * field keeps the listener alive as long as this controller.
     */
    private final WeakChangeListener<Boolean> weakDirtyListener = new WeakChangeListener<>(dirtyListener);
    /**
     * Starts at MANUAL, so the global price factors view starts hidden and the title pane starts
     * with the no-border style.
     */
    private final ObjectProperty<PricingStrategyMode> pricingStrategyMode =
            new SimpleObjectProperty<>(this, "pricingStrategyMode", PricingStrategyMode.MANUAL);

    /**
     * getGlobalPriceFactors returns this property itself, so listeners added to it keep firing
     * when setGlobalPriceFactors swaps the backing list.
     */
    private final ListProperty<ElectricityPriceFactor> globalPriceFactors = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<ElectricityPriceFactor> regionPriceFactors = new SimpleListProperty<>(FXCollections.observableArrayList());

    // this filter can be applied so that the profile class view only holds profile classes
    // relevant for the given tariff
    private final ObjectProperty<Predicate<ProfileClass>> profileClassFilter = new SimpleObjectProperty<>(this, "relevantProfileClass", (pc) -> true);

    /**
     * Wires the global price factor view, the factor refresh listeners, the dirty chain and the
     * chart. The property listeners set up here are what later rebuild the views when the rates
     * map or filter changes.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        globalPriceFactorsView.setTitle("GLOBAL PRICE FACTORS");
        globalPriceFactorsView.editableProperty().bind(quotationProperty().isNull());
        globalPriceFactorsView.setOnAddPriceFactor(this::onAddPriceFactorToRatePlan);
        globalPriceFactorsView.setOnAddPriceFactorPack(this::onAddPriceFactorPackToRatePlan);
        // The clear action only runs after a YES or OK answer in the confirmation; any other
        // button leaves the factors untouched.
        globalPriceFactorsView.setOnClearPriceFactors(() -> shell.showConfirmation("Clear Price Factors", "Are you sure you want to remove **all** price factors?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        onClearPriceFactorsFromRatePlan();
                    }
                }));
        globalPriceFactorsView.setOnEditPriceFactor(this::onEditPriceFactor);
        globalPriceFactorsView.setOnRemovePriceFactor((priceFactorView, priceFactor) -> onRemovePriceFactor(priceFactorView, priceFactor, this::onRemovePriceFactorFromRatePlan));
        // Only factors in the global list can be removed from this view, checked with
        // List.contains.
        globalPriceFactorsView.setRemovableCallback(priceFactor -> getGlobalPriceFactors().contains(priceFactor));
        globalPriceFactorsView.priceFactorsProperty().bind(globalPriceFactorsProperty());
        // In MANUAL mode the view is both hidden and unmanaged, so it takes no layout space.
        globalPriceFactorsView.visibleProperty().bind(pricingStrategyMode.isNotEqualTo(PricingStrategyMode.MANUAL));
        globalPriceFactorsView.managedProperty().bind(pricingStrategyMode.isNotEqualTo(PricingStrategyMode.MANUAL));

        // Refills the four factor lists on every cached view, hidden or not, whenever either the
        // global or the region list changes.
        InvalidationListener updateProfileClassPriceFactors = it -> profileClassViewMap.values()
                .forEach(view -> updatePriceFactorListsOnProfileClass(view.getController()));

        getGlobalPriceFactors().addListener(updateProfileClassPriceFactors);
        getRegionPriceFactors().addListener(updateProfileClassPriceFactors);

        // The audit section opens on its own while the bound audit entries are non-empty.
        auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());

        // Marks the session dirty only on the change to true. Going back to false does not clean
        // the session; cleaning goes the other way, through dirtyListener. Calling get() here also
        // re-validates the property, so the next change fires again.
        profileClassesDirty.addListener((InvalidationListener) it -> {
            if (profileClassesDirty.get()) {
                getSession().markDirty("profile classes became dirty");
            }
        });

        // Each rebuild rebinds profileClassesDirty to a fresh OR binding. The new binding replaces
        // the previous one, so only the views shown now count toward the flag.
        InvalidationListener updateProfileClassesListener = it -> profileClassesDirty.bind(createProfileClasses());
        profileClassRatesMap.addListener(updateProfileClassesListener);
        profileClassFilter.addListener(updateProfileClassesListener);

        // The chart shares the same rates map object, and the selected tier map is passed by
        // reference, so later puts are visible to the chart.
        chart.ratesProperty().bind(profileClassRatesMap);
        chart.setSelectedRates(profileClassSelectedTierMap);

        pricingStrategyModeProperty().addListener((InvalidationListener) it -> updateTitlePaneStyling());
        // Applied once here because the listener only reacts to later mode changes.
        updateTitlePaneStyling();
    }

    public ElectricityQuotation getQuotation() {
        return quotation.get();
    }

    public ObjectProperty<ElectricityQuotation> quotationProperty() {
        return quotation;
    }

    public void setQuotation(ElectricityQuotation quotation) {
        this.quotation.set(quotation);
    }

    public final ElectricityDistributionRegion getSelectedRegion() {
        return selectedRegion.get();
    }

    public final ObjectProperty<ElectricityDistributionRegion> selectedRegionProperty() {
        return selectedRegion;
    }

    public final void setSelectedRegion(ElectricityDistributionRegion selectedRegion) {
        this.selectedRegion.set(selectedRegion);
    }

    /**
     * Moves the dirty listener and the audit log binding from the old session to the new one.
     * Either session may be null, and then its half is skipped.
     */
    @Override
    protected void updateSession(S oldSession, S newSession) {
        super.updateSession(oldSession, newSession);
        if (oldSession != null) {
            oldSession.dirtyProperty().removeListener(weakDirtyListener);
            auditLogView.itemsProperty().unbind();
        }
        if (newSession != null) {
            newSession.dirtyProperty().addListener(weakDirtyListener);
            auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
        }
    }

    /**
     * Adds the no-border class only in MANUAL mode; a null mode counts as not MANUAL, so the class
     * is removed.
     */
    private void updateTitlePaneStyling() {
        boolean condition = getPricingStrategyMode() != null && getPricingStrategyMode().equals(PricingStrategyMode.MANUAL);
        UIUtil.toggleClassOnCondition(titlePane, "no-border", condition);
    }

    public PricingStrategyMode getPricingStrategyMode() {
        return pricingStrategyMode.get();
    }

    public ObjectProperty<PricingStrategyMode> pricingStrategyModeProperty() {
        return pricingStrategyMode;
    }

    public void setPricingStrategyMode(PricingStrategyMode pricingStrategyMode) {
        this.pricingStrategyMode.set(pricingStrategyMode);
    }

    /**
     * Edits a global factor in place. The dialog edits the given object, and save() runs only on
     * OK, so Cancel leaves the factor as it was.
     */
    private void onEditPriceFactor(PriceFactorsView<ElectricityPriceFactor> priceFactorView, ElectricityPriceFactor priceFactor) {
        ElectricityPriceFactorDialogPane elecDialog = electricityPriceFactorDialogProvider.get();
        elecDialog.setNewPriceFactor(false);
        elecDialog.setPriceFactor(priceFactor);

        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Edit Price Factor", elecDialog);
        // OK can only be pressed while the dialog pane reports valid input.
        dialog.validProperty().bind(elecDialog.validProperty());
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                elecDialog.save();
                getSession().markDirty("price factor edited");
                priceFactorView.refresh();
            }
        });
    }

    /**
     * Shared confirm-then-remove flow for global and profile class factors. The caller's remover
     * does the actual removal, and then this method marks the session dirty and refreshes the
     * view.
     */
    protected void onRemovePriceFactor(PriceFactorsView<ElectricityPriceFactor> priceFactorView, ElectricityPriceFactor priceFactor,
                                       Consumer<ElectricityPriceFactor> remover) {
        shell.showConfirmation("Delete Price Factor", "Are you sure you want to delete this price factor?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        remover.accept(priceFactor);
                        getSession().markDirty("price factor removed");
                        priceFactorView.refresh();
                    }
                });
    }

    public final ListProperty<ElectricityPriceFactor> globalPriceFactorsProperty() {
        return globalPriceFactors;
    }

    public final void setGlobalPriceFactors(ObservableList<ElectricityPriceFactor> globalPriceFactors) {
        this.globalPriceFactors.set(globalPriceFactors);
    }

    /**
     * Returns the property itself, not the list it wraps, unlike getRegionPriceFactors.
     */
    public final ObservableList<ElectricityPriceFactor> getGlobalPriceFactors() {
        return globalPriceFactors;
    }

    public final ListProperty<ElectricityPriceFactor> regionPriceFactorsProperty() {
        return regionPriceFactors;
    }

    /**
     * Returns the wrapped list, which is the list the initialize listener is attached to.
     */
    public final ObservableList<ElectricityPriceFactor> getRegionPriceFactors() {
        return regionPriceFactors.get();
    }

    protected abstract void onClearPriceFactorsFromRatePlan();

    protected abstract void onAddPriceFactorPackToRatePlan();

    protected abstract void onAddPriceFactorToRatePlan();

    protected abstract void onRemovePriceFactorFromRatePlan(PriceFactor priceFactor);

    protected abstract void onAddPriceFactorToProfileClass(ProfileClass profileClass, Rate rate);

    protected abstract void onAddPriceFactorPackToProfileClass(ProfileClass profileClass, Rate rate);

    protected abstract void onClearPriceFactorsFromProfileClass(ProfileClass profileClass, Rate rate);

    protected abstract void onRemovePriceFactorFromProfileClass(ProfileClass profileClass, Rate rate, PriceFactor priceFactor);

    /**
     * Opens a copy dialog seeded with the source class and rate, and offers every class in the
     * rates map as a target. On OK, copyPriceFactors runs with the dialog's chosen source and
     * target rates.
     */
    private void onCopyPriceFactors(ProfileClass profileClass, Rate rate) {
        CopyTierDialog copyPriceFactorsDialog = new CopyTierDialog();
        copyPriceFactorsDialog.setFromProfileClass(profileClass);
        copyPriceFactorsDialog.setFromRate(rate);
        copyPriceFactorsDialog.setProfileClasses(FXCollections.observableArrayList(getProfileClassRatesMap().keySet()));
        copyPriceFactorsDialog.getRates().putAll(getProfileClassRatesMap());

        shell.showNode(DialogPane.Type.INPUT, "Copy Price Factors", copyPriceFactorsDialog).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // The tier numbers logged here are list positions from indexOf, so a rate missing
                // from its list logs -1.
                LoggingDomain.VIEW.debug("copy from: " + profileClass.name() + " / Tier: " + getProfileClassRatesMap().get(profileClass).indexOf(rate));
                LoggingDomain.VIEW.debug("copy to  : " + copyPriceFactorsDialog.getToProfileClass().name() + " / Tier: " + getProfileClassRatesMap().get(copyPriceFactorsDialog.getToProfileClass()).indexOf(copyPriceFactorsDialog.getToRate()));
                copyPriceFactors(copyPriceFactorsDialog.getFromRate(), copyPriceFactorsDialog.getToRate());
            }
        });
    }

    /**
     * Same dialog flow as onCopyPriceFactors, but on OK the whole tier's values are copied through
     * copyTier.
     */
    private void onCopyTier(ProfileClass profileClass, Rate rate) {
        CopyTierDialog copyTierDialog = new CopyTierDialog();
        copyTierDialog.setFromProfileClass(profileClass);
        copyTierDialog.setFromRate(rate);
        copyTierDialog.setProfileClasses(FXCollections.observableArrayList(getProfileClassRatesMap().keySet()));
        copyTierDialog.getRates().putAll(getProfileClassRatesMap());

        shell.showNode(DialogPane.Type.INPUT, "Copy Tier", copyTierDialog).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                LoggingDomain.VIEW.debug("copy from: " + profileClass.name() + " / Tier: " + getProfileClassRatesMap().get(profileClass).indexOf(rate));
                LoggingDomain.VIEW.debug("copy to  : " + copyTierDialog.getToProfileClass().name() + " / Tier: " + getProfileClassRatesMap().get(copyTierDialog.getToProfileClass()).indexOf(copyTierDialog.getToRate()));
                copyTier(copyTierDialog.getFromRate(), copyTierDialog.getToRate());
            }
        });
    }

    /**
     * Turns a rate plan type into display text; any value not listed gives "Unknown type". A null
     * type throws NullPointerException, as any switch on null does.
     */
    protected String createTypeText(RatePlanType type) {
        return switch (type) {
            case FLAT_RATE -> "Flat Rate";
            case ECONOMY_SEVEN -> "Economy 7";
            case ECONOMY_TEN -> "Economy 10";
            case TIME_OF_USE -> "Time of Use";
            default -> "Unknown type";
        };
    }

    /**
     * Hides every cached view, then shows and re-wires each profile class that passes the filter
     * and property type checks. It returns a binding that is true while any shown presenter is
     * dirty. With a null property type nothing is shown, and the result is a constant false.
     */
    private BooleanBinding createProfileClasses() {
        currentlyUsedProfileClasses.clear();
        profileClassViewMap.values().forEach(view -> {
            view.getView().setVisible(false);
            view.getView().setManaged(false);
        });

        // The constant false is the start value, so with no matching classes the result is never
        // dirty.
        BooleanBinding dirtyFlagBinding = Bindings.createBooleanBinding(() -> false);
        PropertyType propertyType = getPropertyType();
        if (propertyType != null) {
            for (ProfileClass pc : ProfileClass.values()) {
                Predicate<ProfileClass> profileClassFilter = getProfileClassFilter();
                // A null filter is treated as accepting every profile class.
                if (profileClassFilter == null || profileClassFilter.test(pc)) {
                    // A class matches when either side is ANY or the two property types are equal.
                    // For example, a property type of ANY shows every class that passes the
                    // filter.
                    if (propertyType.equals(PropertyType.ANY) ||
                            pc.getPropertyType().equals(PropertyType.ANY) ||
                            pc.getPropertyType().equals(propertyType)) {
                        // The binding grows by one OR per added class. With three classes the
                        // result is ((false || d1) || d2) || d3.
                        dirtyFlagBinding = addProfileClass(pc, dirtyFlagBinding);
                    }
                }
            }
        }

        return dirtyFlagBinding;
    }

    public Predicate<ProfileClass> getProfileClassFilter() {
        return profileClassFilter.get();
    }

    public ObjectProperty<Predicate<ProfileClass>> profileClassFilterProperty() {
        return profileClassFilter;
    }

    public void setProfileClassFilter(Predicate<ProfileClass> profileClassFilter) {
        this.profileClassFilter.set(profileClassFilter);
    }

    protected void setProfileClassRatesMap(Map<ProfileClass, List<Rate>> profileClassRatesMap) {
        this.profileClassRatesMap.set(profileClassRatesMap);
    }

    protected Map<ProfileClass, List<Rate>> getProfileClassRatesMap() {
        return profileClassRatesMap.get();
    }

    public PropertyType getPropertyType() {
        return propertyType.get();
    }

    protected void setPropertyType(PropertyType type) {
        this.propertyType.set(type);
    }

    /**
     * Empty hook; it is called from a presenter's validation callback only when isReady() is true.
     */
    protected void validate() {
    }

    /**
     * Shows the view for one profile class, creating and wiring it on first use. It fills the
     * rates list, makes sure the rates map holds an entry for the class, and returns dirtyFlag
     * ORed with the presenter's dirty property. The rates map must be non-null and writable, since
     * computeIfAbsent writes into it.
     */
    private BooleanBinding addProfileClass(ProfileClass profileClass, BooleanBinding dirtyFlag) {
        // The creation lambda runs only once per profile class, so its bindings, callbacks and
        // container child are never duplicated by later rebuilds.
        ProfileClassView profileClassView = profileClassViewMap.computeIfAbsent(profileClass, key -> {
            ProfileClassView view = shell.getInstance(ProfileClassView.class);
            ProfileClassController presenter = view.getPresenter();
            presenter.regionProperty().bind(selectedRegionProperty());
            presenter.pricingStrategyModeProperty().bind(pricingStrategyModeProperty());
            presenter.setOnAddPriceFactor(rate -> onAddPriceFactorToProfileClass(profileClass, rate));
            presenter.setOnAddPriceFactorPack(rate -> onAddPriceFactorPackToProfileClass(profileClass, rate));
            presenter.setOnCopyPriceFactors(rate -> onCopyPriceFactors(profileClass, rate));
            presenter.setOnCopyTier(rate -> onCopyTier(profileClass, rate));
            // Records the new selected rate's id for the chart and refills this view's factor
            // lists to match the newly selected rate.
            presenter.selectedRateProperty().addListener((InvalidationListener) it -> {
                Rate selectedRate = presenter.getSelectedRate();
                profileClassSelectedTierMap.put(profileClass, selectedRate.getId());
                updatePriceFactorListsOnProfileClass(presenter);
            });

            presenter.setOnClearPriceFactors(rate -> shell.showConfirmation("Clear Price Factors", "Are you sure you want to remove ALL price factors?")
                    .onClose(buttonType -> {
                        if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                            onClearPriceFactorsFromProfileClass(profileClass, rate);
                        }
                    }));

            // A factor that is not owned by the selected rate, compared by identity, is edited as
            // a copy, so shared global or region factors are never changed from here.
            presenter.setOnEditPriceFactor((priceFactorView, priceFactor) -> {
                boolean copy = false;
                if (!isProfileClassPriceFactor(presenter, priceFactor)) {
                    List<ElectricityPriceFactor> priceFactors = presenter.getSelectedRate().getPriceFactors();
                    // Creates the rate's list up front so the copy can be added to it when the
                    // dialog closes with OK.
                    if (priceFactors == null) {
                        priceFactors = new ArrayList<>();
                        presenter.getSelectedRate().setPriceFactors(priceFactors);
                    }
                    priceFactor = priceFactor.copy();
                    copy = true;
                }

                ElectricityPriceFactorDialogPane elecDialogPane = electricityPriceFactorDialogProvider.get();
                elecDialogPane.setNewPriceFactor(false);
                elecDialogPane.setPriceFactor(priceFactor);
                // Effectively final copies of the locals, so the close lambda can capture them.
                boolean fCopy = copy;
                ElectricityPriceFactor fPriceFactor = priceFactor;
                DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Edit Price Factor", elecDialogPane);
                dialog.validProperty().bind(elecDialogPane.validProperty());
                dialog.onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.OK)) {
                        elecDialogPane.save();
                        getSession().markDirty("price factor edited");
                        // The copy overrides the inherited factor: any owned factors with the same
                        // name are removed, and then the copy is added. On Cancel the copy is
                        // dropped and the rate is unchanged.
                        if (fCopy) {
                            // replace price factor with same name
                            presenter.getSelectedRate().getPriceFactors().removeIf(pf -> pf.getName().equals(fPriceFactor.getName()));
                            presenter.getSelectedRate().getPriceFactors().add(fPriceFactor);
                        }
                        updatePriceFactorListsOnProfileClass(presenter);
                        priceFactorView.refresh();
                    }
                });
            });

            // Only factors owned by the selected rate, compared by identity, can be removed;
            // inherited global and region factors cannot.
            presenter.setRemovableCallback(priceFactor -> isProfileClassPriceFactor(presenter, (ElectricityPriceFactor) priceFactor));
            // Removal goes through the shared confirmation. After the subclass hook runs, the
            // lists are refilled so that the removed factor disappears.
            presenter.setOnRemovePriceFactor((priceFactorView, rate, priceFactor) ->
                    onRemovePriceFactor(
                            (ElectricityPriceFactorsView) priceFactorView,
                            (ElectricityPriceFactor) priceFactor,
                            pf -> {
                                onRemovePriceFactorFromProfileClass(profileClass, (Rate) rate, (PriceFactor) pf);
                                updatePriceFactorListsOnProfileClass(presenter);
                            }));

            // Restores the state stored from any earlier session of this controller; a class seen
            // for the first time starts collapsed.
            boolean expanded = profileClassExpansionMap.computeIfAbsent(profileClass, k -> false);

            presenter.setOnValidation(result -> {
                if (isReady()) {
                    validate();
                }
            });
            presenter.setOnDuplicate(this::duplicateProfileClass);
            presenter.setParentController(this);
            presenter.setOnUpdateChart(() -> {
                if (isReady()) {
                    chart.update("profile class view presenter requested update");
                }
            });
            presenter.setExpanded(expanded);
            presenter.setProfileClass(profileClass);
            // Keeps profileClassExpansionMap in step with the user's expand and collapse clicks.
            presenter.expandedProperty().addListener((InvalidationListener) it -> profileClassExpansionMap.put(profileClass, presenter.isExpanded()));

            profileClassContainer.getChildren().add(view.getView());
            return view;
        });

        profileClassView.getView().setVisible(true);
        profileClassView.getView().setManaged(true);

        ProfileClassController presenter = profileClassView.getPresenter();
        // A class with no entry gets one fresh empty Rate, so each shown class has at least one
        // tier; the entry is written into the current map.
        List<Rate> rates = getProfileClassRatesMap().computeIfAbsent(profileClass, key -> {
            List<Rate> list = new ArrayList<>();
            list.add(new Rate());
            return list;
        });
        presenter.setRatesList(rates);

        // Runs on every call, not only on creation. bind() replaces the earlier editable binding,
        // and the icon provider is set again.
        for (ElectricityPriceFactorsView view : presenter.getPriceFactorViews()) {
            view.editableProperty().bind(quotationProperty().isNull());
            // Picks the icon by identity: owned by the selected rate gives a link icon, in the
            // global list gives the global icon, and anything else, such as a region factor, gives
            // the location icon.
            view.setIconProvider(priceFactor -> {
                List<ElectricityPriceFactor> priceFactors = presenter.getSelectedRate().getPriceFactors();
                if (priceFactors != null && priceFactors.stream().anyMatch(f -> f == priceFactor)) {
                    return MaterialDesign.MDI_LINK;
                }
                if (getGlobalPriceFactors().stream().anyMatch(f -> f == priceFactor)) {
                    return CrmIcon.GLOBAL;
                }
                return CrmIcon.LOCATION;
            });
        }

        updatePriceFactorListsOnProfileClass(presenter);
        currentlyUsedProfileClasses.add(profileClass);
        // Adds this presenter's dirty flag to the chain that createProfileClasses builds.
        return Bindings.or(dirtyFlag, presenter.dirtyProperty());
    }

    /**
     * Returns false by default. In calculatePriceFactors the order then falls through to a plain
     * name sort unless a subclass overrides this check or isRegionPriceFactor.
     */
    protected boolean isGlobalPriceFactor(ElectricityPriceFactor priceFactor) {
        return false;
    }

    protected boolean isRegionPriceFactor(ElectricityPriceFactor priceFactor) {
        return false;
    }

    /**
     * Checks ownership by object identity against the selected rate's own list; a null factor or a
     * null list gives false.
     */
    private boolean isProfileClassPriceFactor(ProfileClassController presenter, ElectricityPriceFactor priceFactor) {
        if (priceFactor != null) {
            List<ElectricityPriceFactor> priceFactors = presenter.getSelectedRate().getPriceFactors();
            if (priceFactors != null) {
                return priceFactors.stream().anyMatch(f -> f == priceFactor);
            }
        }

        return false;
    }

    private void updatePriceFactorListsOnProfileClass(ProfileClassController presenter) {
        // The four lists are set for the selected rate. With no selection, they are set once for
        // each rate, so the last rate's factors remain. With no rates, nothing is updated.
        Rate selectedRate = presenter.getSelectedRate();
        presenter.getRates().forEach(rate -> {
            if (selectedRate == null || rate == selectedRate) {
                presenter.getGlobalPriceFactors().setAll(getGlobalPriceFactors());
                presenter.getRegionPriceFactors().setAll(getRegionPriceFactors());
                presenter.getUnitPriceFactors().setAll(calculatePriceFactors(rate, List.of(PriceFactorDomain.UNIT_RATE, PriceFactorDomain.BOTH)));
                presenter.getStandingChargePriceFactors().setAll(calculatePriceFactors(rate, List.of(PriceFactorDomain.STANDING_CHARGE, PriceFactorDomain.BOTH)));
            }
        });
    }

    /**
     * Collects the rate's own, region and global factors whose domain is in domains, keeps one of
     * each according to equals and hashCode, and sorts them with global first, then region, then
     * by name. BOTH appears in both domain lists, so such a factor shows up as both a unit and a
     * standing charge factor.
     */
    private List<ElectricityPriceFactor> calculatePriceFactors(Rate rate, List<PriceFactorDomain> domains) {
        HashSet<ElectricityPriceFactor> priceFactors = new HashSet<>();

        // A rate with a null factor list adds nothing of its own, and the region and global
        // factors are still included.
        if (rate.getPriceFactors() != null) {
            // add the rate's own price factors of the given domains
            priceFactors.addAll(rate.getPriceFactors().stream().filter(priceFactor -> domains.contains(priceFactor.getPriceFactorDomain())).toList());
        }

        // add region and global price factors of the given domains
        List<ElectricityPriceFactor> regionPriceFactors = getRegionPriceFactors().stream()
                .filter(priceFactor -> domains.contains(priceFactor.getPriceFactorDomain()))
                .toList();
        priceFactors.addAll(regionPriceFactors);
        List<ElectricityPriceFactor> globalPriceFactors = getGlobalPriceFactors().stream()
                .filter(priceFactor -> domains.contains(priceFactor.getPriceFactorDomain()))
                .toList();
        priceFactors.addAll(globalPriceFactors);

        List<ElectricityPriceFactor> result = new ArrayList<>(priceFactors);
        // With the default false checks, only the name comparison applies. For example, factors
        // named "Levy" and "Admin" come out as Admin, Levy.
        result.sort((o1, o2) -> {
            if ((isGlobalPriceFactor(o1) && !isGlobalPriceFactor(o2))) {
                return -1;
            }
            if (!isGlobalPriceFactor(o1) && isGlobalPriceFactor(o2)) {
                return 1;
            }
            if ((isRegionPriceFactor(o1) && !isRegionPriceFactor(o2))) {
                return -1;
            }
            if (!isRegionPriceFactor(o1) && isRegionPriceFactor(o2)) {
                return 1;
            }
            return o1.getName().compareTo(o2.getName());
        });

        return result;
    }

    /**
     * Offers every currently shown profile class except the source as a target. For each chosen
     * target, the source's rates are cloned into it and its factor lists are refilled.
     */
    private void duplicateProfileClass(ProfileClass fromProfileClass) {
        List<ProfileClass> profileClasses = Lists.newArrayList(currentlyUsedProfileClasses);
        profileClasses.remove(fromProfileClass); // make sure we can't copy a profile class to itself

        // Targets are listed by their ids.
        DialogPane.Dialog<List<ProfileClass>> dialog = shell.showCheckBoxList("Select Target Profile Classes", profileClasses, pc -> pc.getId());
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                dialog.getValue().forEach(toProfileClass -> {
                    copyProfileClasses(fromProfileClass, toProfileClass);
                    // The view is always present, since targets come from
                    // currentlyUsedProfileClasses and each of those classes has a cached view.
                    ProfileClassView view = profileClassViewMap.get(toProfileClass);
                    ProfileClassController controller = view.getController();
                    updatePriceFactorListsOnProfileClass(controller);
                });
            }
        });
    }

    /**
     * Puts a clone of the source's rates under the target key in the current map and hands the
     * clone to the target's controller. The map object is not replaced, so no rebuild happens.
     */
    private void copyProfileClasses(ProfileClass fromProfileClass, ProfileClass toProfileClass) {
        List<Rate> fromRates = getProfileClassRatesMap().get(fromProfileClass);
        List<Rate> toRates = copyUtil.cloneRates(fromRates);
        getProfileClassRatesMap().put(toProfileClass, toRates);

        ProfileClassView profileClassView = profileClassViewMap.get(toProfileClass);
        ProfileClassController profileClassController = profileClassView.getController();
        profileClassController.setRatesList(toRates);
        getSession().markDirty("user copied profile classes");
    }

    /**
     * Returns null for a profile class that has never been shown.
     */
    protected ProfileClassController getProfileClassController(ProfileClass pc) {
        ProfileClassView profileClassView = profileClassViewMap.get(pc);
        if (profileClassView != null) {
            return profileClassView.getPresenter();
        }

        return null;
    }

    @FXML
    private void expandAllProfileClasses(ActionEvent actionEvent) {
        toggleProfileClassView(true);
    }

    @FXML
    private void collapseAllProfileClasses(ActionEvent actionEvent) {
        toggleProfileClassView(false);
    }

    /**
     * Only the currently shown classes are affected; the expanded listener then stores each new
     * state in profileClassExpansionMap.
     */
    private void toggleProfileClassView(boolean expand) {
        for (ProfileClass pc : currentlyUsedProfileClasses) {
            getProfileClassController(pc).setExpanded(expand);
        }
    }

    /**
     * Loads only the audit trail here, and only for a non-null model object.
     */
    @Override
    protected void loadData(T modelObject) {
        if (modelObject != null) {
            loadAuditTrail();
        }
    }

    /**
     * Reads the session once before the call, so the results go into that session's audit entries.
     * The returned updates replace all entries, each one copying its time, user and action.
     */
    protected void loadAuditTrail() {
        S session = getSession();
        shell.execute(ServiceInvocation.create("Loading rate plan audit log ...", () -> auditTrailServices.getElectricityRatePlanHistory(session.getModelObject().getId()).execute())
                .onSuccess(entityStatusUpdates ->
                        session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                            AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                            entry.setTime(update.getTime());
                            entry.setUser(update.getUser());
                            entry.setAction(update.getAction());
                            return entry;
                        }).collect(Collectors.toList()))));
    }

    /**
     * Replaces the target's factors with copies of the source's. The target keeps the same list
     * object, and a missing list is created first.
     */
    protected void copyPriceFactors(Rate fromRate, Rate toRate) {
        if (toRate.getPriceFactors() == null) {
            toRate.setPriceFactors(new ArrayList<>());
        }
        toRate.getPriceFactors().clear();
        toRate.getPriceFactors().addAll(copyUtil.copyElectricityPriceFactors(fromRate.getPriceFactors()));
        getSession().markDirty("price factors copied");
    }

    /**
     * Copies the tier's values, then reloads the audit trail through loadData, and then marks the
     * session dirty.
     */
    protected void copyTier(Rate fromRate, Rate toRate) {
        copyUtil.copyValues(fromRate, toRate);
        loadData(getSession().getModelObject());
        getSession().markDirty("tier copied");
    }
}
