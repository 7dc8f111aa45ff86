/*
 * Drives the detail screen for a gas rate plan that keeps separate rate details for each
 * distribution region. A region chosen in the companion regions controller is mirrored into this
 * controller's selected-region property, which reloads the rate and standing-charge fields and
 * rebuilds the list of price factors shown for that region. Field edits are written straight into
 * the selected region's gas rate plan on the session model, rerun validation to refresh the
 * per-region progress, and mark the session dirty once the controller is ready. Price factors live
 * at two levels, the plan-wide list and each region's own list. Adding factors or packs, and
 * clearing them, saves the session first and then calls the price factor service, whose returned
 * plan replaces the session model. Removing or editing region factors instead changes the model in
 * place and marks the session dirty.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Separator;
import javafx.util.Callback;

import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.CrmTitledPane;
import uk.co.pelmedor.desktop.crmshell.fields.PenceNumberTextField;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.gas.GasRatePlanDetailControllerBase;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.GasPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.GasPriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorPackListView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.ProgressValue;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * One injected instance per injector. The session it shows arrives through the inherited session
 * property, which initialize also binds into the regions controller.
 */
@Singleton
public class GasRegionsRatePlanDetailController extends GasRatePlanDetailControllerBase<GasRegionsRatePlans, GasRegionsRatePlansSession> {

    @FXML
    private Separator regionPriceFactorsSeparator;

    /**
     * Lists the effective factors for the selected region, both plan-wide and regional. It is
     * visible only when pricing is not manual and a region is selected.
     */
    @FXML
    private GasPriceFactorsView regionPriceFactorsView;

    /**
     * Holds the selected region's base rate. Its listener writes every value change back into the
     * model.
     */
    @FXML
    private PenceNumberTextField rateField;

    /**
     * Holds the selected region's standing charge. Like the rate field, it writes straight back
     * into the model.
     */
    @FXML
    private PenceNumberTextField standingChargeField;

    @FXML
    private CrmTitledPane titledPane;

    /**
     * Hidden whenever no region is selected.
     */
    @FXML
    private SectionPane regionDetailsSection;

    /**
     * Supplies the region list, the per-region progress map and the region selection that this
     * controller mirrors.
     */
    @Inject
    private GasDistributionRegionsController gasDistributionRegionsController;

    /**
     * Two-way bound to the regions controller's selection, so a choice made in either place
     * reaches both. Null means no region is chosen.
     */
    private final ObjectProperty<GasDistributionRegion> selectedRegion = new SimpleObjectProperty<>(this, "selectedRegion");

    /**
     * Backs the region factor view. It is rebuilt wholesale by updateRegionalPriceFactorsList
     * rather than edited item by item.
     */
    private final ListProperty<GasPriceFactor> regionPriceFactors = new SimpleListProperty<>(FXCollections.observableArrayList());

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Base set-up runs first, because the bindings below use its pricing strategy mode and its
        // global price factor list.
        super.initialize(location, resources);

        // True only when the pricing mode is anything other than MANUAL and a region is selected.
        // It drives both visible and managed, so the hidden separator and view also take no layout
        // space.
        BooleanBinding showRegionPriceFactorsView = pricingStrategyModeProperty()
                .isNotEqualTo(PricingStrategyMode.MANUAL)
                .and(selectedRegionProperty().isNotNull());

        // price factor view at region level
        regionPriceFactorsSeparator.visibleProperty().bind(showRegionPriceFactorsView);
        regionPriceFactorsSeparator.managedProperty().bind(showRegionPriceFactorsView);

        regionPriceFactorsView.setShell(shell);
        regionPriceFactorsView.setRatePlansService(ratePlansService);
        regionPriceFactorsView.visibleProperty().bind(showRegionPriceFactorsView);
        regionPriceFactorsView.managedProperty().bind(showRegionPriceFactorsView);
        regionPriceFactorsView.priceFactorsProperty().bind(regionPriceFactorsProperty());
        regionPriceFactorsView.setOnAddPriceFactor(this::onAddSinglePriceFactorToRegion);
        regionPriceFactorsView.setOnAddPriceFactorPack(this::onAddPriceFactorPackToRegion);
        regionPriceFactorsView.setOnClearPriceFactors(() -> {
            shell.showConfirmation("Clear Price Factors", "Are you sure you want to remove ALL price factors?")
                    .onClose(buttonType -> {
                        // Either YES or OK counts as consent, so the clear runs whichever
                        // confirming button the shell shows.
                        if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                            onClearPriceFactorsFromRegion();
                        }
                    });
        });
        regionPriceFactorsView.setIconProvider(item -> {
            GasPriceFactor factor = (GasPriceFactor) item;
            // Membership is tested by identity in the plan-wide list. A region's copy of a global
            // factor therefore shows the location icon.
            if (isGlobalPriceFactor(factor)) {
                return CrmIcon.GLOBAL;
            } else {
                return CrmIcon.LOCATION;
            }
        });

        // Only factors in the selected region's own list can be removed. Plan-wide factors shown
        // for the region answer false. The lookup here uses contains, so it follows equals rather
        // than identity.
        regionPriceFactorsView.setRemovableCallback(item -> {
            GasPriceFactor priceFactor = (GasPriceFactor) item;
            GasDistributionRegion selectedRegion = getSelectedRegion();
            GasRegionsRatePlans ratePlans = getSession().getModelObject();
            if (ratePlans != null && selectedRegion != null) {
                GasRatePlanDetails details = ratePlans.getRegionPlans().get(selectedRegion);
                List<GasPriceFactor> priceFactors = details.getRegionalPriceFactors();
                if (priceFactors != null) {
                    return priceFactors.contains(priceFactor);
                }
            }
            return false;
        });

        // Removal runs through the base class's remove flow. The action given here drops the
        // factor from the region list, marks the session dirty, then rebuilds the shown list.
        regionPriceFactorsView.setOnRemovePriceFactor((priceFactorView, priceFactor) -> onRemovePriceFactor(priceFactorView, priceFactor, pf -> {
            onRemovePriceFactorFromRegion((PriceFactor) priceFactor);
            updateRegionalPriceFactorsList();
        }));

        // The region list merges in the plan-wide factors, so any change to the global list must
        // rebuild it.
        getGlobalPriceFactors().addListener((InvalidationListener) it -> {
            updateRegionalPriceFactorsList();
        });

        // Editing a factor that is not in the region's own list leaves the plan-wide original
        // untouched. The dialog edits a copy, and on OK that copy becomes a regional override.
        // Factors already in the region list are edited in place.
        regionPriceFactorsView.setOnEditPriceFactor((priceFactorView, priceFactor) -> {
            boolean copy = false;
            if (!isRegionPriceFactor(priceFactor)) {
                GasRegionsRatePlans ratePlan = getSession().getModelObject();
                GasDistributionRegion selectedRegion = getSelectedRegion();
                GasRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);
                // Makes sure the region's list exists, so the copy can be added to it after the
                // dialog closes.
                if (ratePlanDetails != null) {
                    List<GasPriceFactor> priceFactors = ratePlanDetails.getRegionalPriceFactors();
                    if (priceFactors == null) {
                        priceFactors = new ArrayList<>();
                        ratePlanDetails.setRegionalPriceFactors(priceFactors);
                    }
                }
                priceFactor = priceFactor.copy();
                copy = true;
            }

            GasPriceFactorDialogPane gasPriceFactorDialogPane = gasPriceFactorDialogProvider.get();
            gasPriceFactorDialogPane.setNewPriceFactor(false);
            gasPriceFactorDialogPane.setPriceFactor(priceFactor);
            // Effectively final copies, so the close handler lambda can use them.
            boolean fCopy = copy;
            GasPriceFactor fPriceFactor = priceFactor;

            DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Edit Price Factor", gasPriceFactorDialogPane);
            // The dialog's validity mirrors the pane's own validity.
            dialog.validProperty().bind(gasPriceFactorDialogPane.validProperty());
            dialog.setOnClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    // The pane writes its edits back into the factor before the session is marked
                    // dirty.
                    gasPriceFactorDialogPane.save();
                    getSession().markDirty("price factor edited");

                    if (fCopy) {
                        GasRegionsRatePlans currentPlan = getSession().getModelObject();
                        GasDistributionRegion currentRegion = getSelectedRegion();
                        GasRatePlanDetails currentDetails = currentPlan.getRegionPlans().get(currentRegion);
                        List<GasPriceFactor> regionFactors = currentDetails.getRegionalPriceFactors();
                        // Replacing by name keeps one regional entry per name. Example: editing
                        // global "Capacity" twice first adds copy C1; the second edit removes C1
                        // by name and adds C2, so one override remains.
                        regionFactors.removeIf(pf -> pf.getName().equals(fPriceFactor.getName()));
                        regionFactors.add(fPriceFactor);
                    }

                    updateRegionalPriceFactorsList();
                    priceFactorView.refresh();
                }
            });
        });

        gasDistributionRegionsController.setParentController(this);
        // After the regions controller reloads, progress is recomputed and the fields are
        // refreshed from the model.
        gasDistributionRegionsController.setOnReload(() -> {
            validate();
            loadFields();
        });
        selectedRegion.addListener((InvalidationListener) it -> {
            // The LOADING state around the reload lets the field listeners' isReady check tell
            // loaded values apart from user edits. The finally block restores READY even if
            // loading throws.
            setState(ControllerBase.State.LOADING);
            try {
                GasDistributionRegion region = getSelectedRegion();
                if (region != null) {
                    titledPane.setTitle(region.getAreaName());
                    loadFields();
                } else {
                    // With no selection both fields are zeroed. Their listeners skip writing back,
                    // because no region is selected.
                    titledPane.setTitle("Missing selection");
                    rateField.setValue(0.0d);
                    standingChargeField.setValue(0.0d);
                }
            } finally {
                setState(ControllerBase.State.READY);
            }
        });
        // Also rebuilds the factor list for the new region. With no selection the list is left as
        // it was.
        selectedRegion.addListener((InvalidationListener) it -> {
            if (getSelectedRegion() != null) {
                titledPane.setTitle(getSelectedRegion().getAreaName());
                updateRegionalPriceFactorsList();
            } else {
                titledPane.setTitle("Missing selection");
            }
        });

        // The binding is made after both listeners are attached, so copying in the regions
        // controller's current selection already triggers a reload.
        selectedRegion.bindBidirectional(gasDistributionRegionsController.selectedRegionProperty());

        // Each change writes into the selected region's plan and revalidates, so progress updates
        // live. The lookup creates a default plan entry if the region has none.
        rateField.valueProperty().addListener((InvalidationListener) it -> {
            System.out.println("v: " + rateField.getValue());
            if (getSelectedRegion() != null) {
                getGasRatePlanOfSelectedRegion().setBaseRate(rateField.getValue());
                validate();
                if (isReady()) {
                    getSession().markDirty("rate field value changed");
                }
            }
        });

        standingChargeField.valueProperty().addListener((InvalidationListener) it -> {
            System.out.println("sc: " + standingChargeField.getValue());
            if (getSelectedRegion() != null) {
                getGasRatePlanOfSelectedRegion().setStandingCharge(standingChargeField.getValue());
                validate();
                if (isReady()) {
                    getSession().markDirty("standing charge field value changed");
                }
            }
        });

        regionDetailsSection.visibleProperty().bind(selectedRegionProperty().isNotNull());
        regionDetailsSection.managedProperty().bind(selectedRegionProperty().isNotNull());

        // The regions controller follows whichever session this controller shows.
        gasDistributionRegionsController.sessionProperty().bind(sessionProperty());
    }

    @Override
    protected boolean isGlobalPriceFactor(GasPriceFactor priceFactor) {
        // Comparison is by identity, not equals. A region copy with identical values is therefore
        // never global: editing global A yields copy A', which sorts after globals and shows the
        // location icon.
        return getSession().getModelObject().getPriceFactors().stream()
                .filter(f -> f == priceFactor)
                .findAny().isPresent();
    }

    @Override
    protected boolean isRegionPriceFactor(GasPriceFactor priceFactor) {
        // Returns false when no region is selected, the region has no details, or its list is
        // null. Otherwise membership is by identity.
        GasRegionsRatePlans ratePlan = getSession().getModelObject();
        GasDistributionRegion selectedRegion = getSelectedRegion();
        if (selectedRegion != null) {
            GasRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);
            if (ratePlanDetails != null) {
                List<GasPriceFactor> priceFactors = ratePlanDetails.getRegionalPriceFactors();
                if (priceFactors != null) {
                    return priceFactors.stream()
                            .filter(f -> f == priceFactor)
                            .findAny().isPresent();
                }
            }
        }
        return false;
    }

    private void updateRegionalPriceFactorsList() {
        // Builds the shown list as the union of the region's own factors and all plan-wide
        // factors. It is empty when no region is selected. The HashSet drops entries that are
        // equal under equals/hashCode, so such duplicates appear once.
        HashSet<GasPriceFactor> priceFactors = new HashSet<>();
        GasDistributionRegion selectedRegion = getSelectedRegion();
        if (selectedRegion != null) {
            GasRegionsRatePlans ratePlan = getSession().getModelObject();
            GasRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);
            if (ratePlanDetails != null) {
                List<GasPriceFactor> regionalPriceFactors = ratePlanDetails.getRegionalPriceFactors();
                if (regionalPriceFactors != null) {
                    priceFactors.addAll(regionalPriceFactors);
                }
            }
            priceFactors.addAll(ratePlan.getPriceFactors());
        }

        // convert to list and sort
        List<GasPriceFactor> effectiveList = new ArrayList<>(priceFactors);
        // Plan-wide factors come first, then the rest, each group ordered by name. Example: global
        // "Zeta" and regional "Alpha" sort as Zeta, Alpha.
        effectiveList.sort((o1, o2) -> {
            if (isGlobalPriceFactor(o1) && !isGlobalPriceFactor(o2)) {
                return -1;
            } else if (!isGlobalPriceFactor(o1) && isGlobalPriceFactor(o2)) {
                return 1;
            } else {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // Replaces the whole content in a single change, which the bound view picks up.
        getRegionPriceFactors().setAll(effectiveList);
    }

    private void loadFields() {
        // The lookup throws when no region is selected and may create a default entry for a region
        // that lacks one. Setting the fields fires their listeners, which write the same values
        // back.
        GasRatePlan gasRatePlan = getGasRatePlanOfSelectedRegion();
        if (gasRatePlan != null) {
            rateField.setValue(gasRatePlan.getBaseRate());
            standingChargeField.setValue(gasRatePlan.getStandingCharge());
        }
    }

    private GasRatePlan getGasRatePlanOfSelectedRegion() {
        // Callers must check the selection first, because this throws when there is none.
        if (getSelectedRegion() == null) {
            throw new IllegalStateException("unable to lookup gas rate plan when no region is selected");
        }

        GasRegionsRatePlans ratePlans = getSession().getModelObject();
        Map<GasDistributionRegion, GasRatePlanDetails> regionPlans = ratePlans.getRegionPlans();
        // A region with no details gets a new entry stored in the model map. It carries all
        // payment methods and a base rate and standing charge of 0.0. This keeps the fields
        // bindable for every listed region.
        GasRatePlanDetails ratePlanDetails = regionPlans.computeIfAbsent(getSelectedRegion(), key -> {

            // special case for missing rate plan, we need to make our own rate plan to contain rate values
            // in order to allow binding with the fields

            GasRatePlanDetails details = new GasRatePlanDetails();

            // default payment methods
            details.setPaymentMethods(Lists.newArrayList(PaymentMethod.values()));

            GasRatePlan ratePlan = new GasRatePlan();
            ratePlan.setBaseRate(0.0d);
            ratePlan.setStandingCharge(0.0d);
            details.setGasRatePlan(ratePlan);

            return details;
        });

        return ratePlanDetails.getGasRatePlan();
    }

    @Override
    protected void loadData(GasRegionsRatePlans ratePlan) {
        super.loadData(ratePlan);
        if (ratePlan != null) {
            // Only a non-null plan is loaded. For null, only the base class's loadData runs.
            titlePane.setRatePlan(ratePlan);

            // setup region filter options based on the available regions

            ratePlan.getRegionPlans().remove(null);
            List<GasDistributionRegion> regions = Lists.newArrayList(ratePlan.getRegionPlans().keySet());
            regions.sort(Comparator.comparing(GasDistributionRegion::getAreaName));

            // Replaces the region list only when its contents differ element by element. This
            // avoids a needless list change on every reload.
            if (!gasDistributionRegionsController.getRegions().equals(regions)) {
                gasDistributionRegionsController.getRegions().setAll(regions);
            }

            setPropertyType(ratePlan.getPropertyType());

            // select the first region by default

            GasDistributionRegion selectedRegion = getSelectedRegion();
            // Keeps the current selection if the plan still has that region; otherwise it picks
            // the first region by area name. If the plan has no regions, the selection is left
            // unchanged.
            if (selectedRegion == null || !regions.contains(selectedRegion)) {
                Optional<GasDistributionRegion> firstRegionOptional = regions.stream().findFirst();
                if (firstRegionOptional.isPresent()) {
                    setSelectedRegion(firstRegionOptional.get());
                }
            }

            // The global list update below fires the listener set up in initialize, so the region
            // list is rebuilt again with the new plan-wide factors.
            updateRegionalPriceFactorsList();
            additionalFieldsView.load(ratePlan.getAdditionalProperties());
            List<GasPriceFactor> priceFactors = ratePlan.getPriceFactors();
            // Sorts the model's own list in place by name before it is shown.
            priceFactors.sort(Comparator.comparing(PriceFactor::getName));
            getGlobalPriceFactors().setAll(priceFactors);
            validate();
        }
    }

    @Override
    protected void validate() {
        // Rebuilds progress for every region from scratch. Each region has a total of 2, with one
        // point each for a base rate and a standing charge above zero. Example: rate 3.2 and
        // charge 0.0 give 1 of 2. Regions whose details lack a gas rate plan get no entry.
        GasRegionsRatePlans ratePlans = getSession().getModelObject();
        Map<GasDistributionRegion, GasRatePlanDetails> regionPlans = ratePlans.getRegionPlans();
        ObservableMap<GasDistributionRegion, ProgressValue> progressValueMap = gasDistributionRegionsController.getProgressValueMap();
        progressValueMap.clear();
        for (GasDistributionRegion region : regionPlans.keySet()) {
            GasRatePlanDetails ratePlanDetails = regionPlans.get(region);
            ProgressValue progressValue = new ProgressValue();
            progressValue.total = 2;

            GasRatePlan gasRatePlan = ratePlanDetails.getGasRatePlan();
            if (gasRatePlan != null) {
                Double baseRate = gasRatePlan.getBaseRate();
                if (baseRate != null && baseRate > 0.0d) {
                    progressValue.complete++;
                }
                Double standingCharge = gasRatePlan.getStandingCharge();
                if (standingCharge != null && standingCharge > 0.0d) {
                    progressValue.complete++;
                }
                progressValueMap.put(region, progressValue);
            }
        }
    }

    public final GasDistributionRegion getSelectedRegion() {
        return selectedRegion.get();
    }

    public final ObjectProperty<GasDistributionRegion> selectedRegionProperty() {
        return selectedRegion;
    }

    public final void setSelectedRegion(GasDistributionRegion selectedRegion) {
        this.selectedRegion.set(selectedRegion);
    }

    public final ListProperty<GasPriceFactor> regionPriceFactorsProperty() {
        return regionPriceFactors;
    }

    public final ObservableList<GasPriceFactor> getRegionPriceFactors() {
        return regionPriceFactors.get();
    }

    /**
     * The callback turns the chosen pack into a service call that adds it by name to the whole
     * plan. The plan id is read when the call runs, which is after the save.
     */
    @Override
    protected void onAddPriceFactorPackToRatePlan() {
        GasRegionsRatePlansSession session = getSession();
        addPriceFactorPack("Price Factor Packs", "Adding price factor pack to rate plan ...", priceFactorPack -> () -> {
            return priceFactorsService.addPriceFactorPackToGasRegionsRatePlan(session.getModelObject().getId(), priceFactorPack.getName()).execute();
        });
    }

    /**
     * The new factor is sent to the service for the whole plan. The returned plan replaces the
     * session model.
     */
    @Override
    protected void onAddPriceFactorToRatePlan() {
        GasRegionsRatePlansSession session = getSession();
        addPriceFactor("Price Factor", "Adding price factor to rate plan ...", priceFactor -> () -> {
            return priceFactorsService.addPriceFactorToGasRegionsRatePlan(priceFactor, session.getModelObject().getId()).execute();
        });
    }

    @Override
    protected void onClearPriceFactorsFromRatePlan() {
        GasRegionsRatePlansSession session = getSession();
        final GasRegionsRatePlans ratePlan = session.getModelObject();
        // Names are taken from the current model before saving. After the save, the service
        // removes exactly those names and returns the plan that becomes the session model.
        final List<String> priceFactorNames = ratePlan.getPriceFactors().stream().map(PriceFactor::getName).collect(Collectors.toList());
        session.save(ratePlans -> {
            shell.execute(ServiceInvocation.create("Removing price factors ...", () -> {
                return priceFactorsService.removePriceFactorsFromGasRegionsRatePlan(ratePlan.getId(), priceFactorNames).execute();
            }).onSuccess(session::setModelObject));
        });
    }

    @Override
    protected void onRemovePriceFactorFromRatePlan(PriceFactor priceFactor) {
        GasRegionsRatePlansSession session = getSession();
        GasRegionsRatePlans ratePlan = session.getModelObject();
        // Changes only the local model and the shown global list. Unlike the add and clear paths,
        // no service call is made here.
        ratePlan.getPriceFactors().remove(priceFactor);
        getGlobalPriceFactors().setAll(ratePlan.getPriceFactors());
    }

    /**
     * Expects a selected region. The service identifies the region by its getLdz value, and the
     * area name only feeds the status text.
     */
    private void onAddPriceFactorPackToRegion() {
        GasRegionsRatePlansSession session = getSession();
        GasDistributionRegion selectedRegion = getSelectedRegion();
        String areaName = selectedRegion.getAreaName();
        String areaCode = selectedRegion.getLdz();
        addPriceFactorPack("Add Region Price Factor Pack", "Adding price factor pack to region " + areaName + " ...", priceFactorPack -> () -> {
            return priceFactorsService.addPriceFactorPackToRegionInGasRegionsRatePlan(session.getModelObject().getId(), areaCode, priceFactorPack.getName()).execute();
        });
    }

    private void onAddSinglePriceFactorToRegion() {
        GasDistributionRegion selectedRegion = getSelectedRegion();
        String areaName = selectedRegion.getAreaName();
        String areaCode = selectedRegion.getLdz();
        // Passes no network charges, so the dialog keeps its own defaults for them.
        addSinglePriceFactorToRegion(areaName, areaCode, null, null);
    }

    private void onClearPriceFactorsFromRegion() {
        final GasRegionsRatePlansSession session = getSession();
        // The session is saved first, then the region is cleared on the server. The selected
        // region is read when the save callback runs.
        session.save(ratePlans -> {
            GasDistributionRegion selectedRegion = getSelectedRegion();
            shell.execute(ServiceInvocation.create("Removing price factors from region " + selectedRegion.getAreaName() + " ...", () -> {
                return priceFactorsService.removeAllPriceFactorsFromGasRegion(session.getModelObject().getId(), selectedRegion.getLdz()).execute();
            }).onSuccess(session::setModelObject));
        });
    }

    private void onRemovePriceFactorFromRegion(PriceFactor priceFactor) {
        GasRegionsRatePlans ratePlans = getSession().getModelObject();
        GasDistributionRegion selectedRegion = getSelectedRegion();
        // Expects the selected region to have details and a regional list. The caller rebuilds the
        // shown list afterwards.
        ratePlans.getRegionPlans().get(selectedRegion).getRegionalPriceFactors().remove(priceFactor);
        getSession().markDirty("price factor removed from region");
    }

    private void addSinglePriceFactorToRegion(String areaName, String areaCode, TransmissionNetworkCharge transmissionNetworkCharge, DistributionNetworkCharge distributionNetworkCharge) {
        GasRegionsRatePlansSession session = getSession();
        addPriceFactor("Add Region Price Factor", "Adding price factor to region " + areaName + " ...", priceFactor -> () -> {
            return priceFactorsService.addPriceFactorToRegionInGasRegionsRatePlan(priceFactor, session.getModelObject().getId(), areaCode).execute();
        }, distributionNetworkCharge, transmissionNetworkCharge);
    }

    /**
     * Same as the full overload, with no network charges preset.
     */
    private void addPriceFactor(String title, String statusMessage, Callback<GasPriceFactor, ServiceInvocation.ServiceSupplier<GasRegionsRatePlans>> callback) {
        addPriceFactor(title, statusMessage, callback, null, null);
    }

    /**
     * Opens a dialog for a new factor preset to TRANSPORTATION_CAPACITY_CHARGE, presetting network
     * charges only when they are given. On OK the pane writes into the factor, the session is
     * saved, and the callback's supplier runs through the shell. The returned plan becomes the
     * session model, so the new factor appears through that reload rather than a local add.
     */
    private void addPriceFactor(String title, String statusMessage, Callback<GasPriceFactor, ServiceInvocation.ServiceSupplier<GasRegionsRatePlans>> callback, DistributionNetworkCharge distributionNetworkCharge, TransmissionNetworkCharge transmissionNetworkCharge) {
        GasPriceFactorDialogPane gasPriceFactorDialogPane = gasPriceFactorDialogProvider.get();
        if (distributionNetworkCharge != null) {
            gasPriceFactorDialogPane.setDistributionNetworkCharge(distributionNetworkCharge);
        }
        if (transmissionNetworkCharge != null) {
            gasPriceFactorDialogPane.setTransmissionNetworkCharge(transmissionNetworkCharge);
        }

        GasPriceFactor priceFactor = new GasPriceFactor();
        priceFactor.setFactorType(GasPriceFactorType.TRANSPORTATION_CAPACITY_CHARGE);
        gasPriceFactorDialogPane.setPriceFactor(priceFactor);

        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, title, gasPriceFactorDialogPane);
        dialog.validProperty().bind(gasPriceFactorDialogPane.validProperty());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                gasPriceFactorDialogPane.save();
                final GasRegionsRatePlansSession session = getSession();
                session.save(ratePlans -> {
                    shell.execute(ServiceInvocation.create(statusMessage, callback.call(priceFactor)).onSuccess(session::setModelObject));
                });
            }
        });
    }

    /**
     * Loads all gas price factor packs first, and only then shows them for picking. On OK the
     * session is saved and the chosen pack is handed to the callback, whose returned plan becomes
     * the session model.
     */
    private void addPriceFactorPack(String title, String statusMessage, Callback<GasPriceFactorPack, ServiceInvocation.ServiceSupplier<GasRegionsRatePlans>> callback) {
        shell.execute(ServiceInvocation.create("Loading price factor packs ...", () -> priceFactorsService.getAllGasPriceFactorPacks().execute()).onSuccess(priceFactorPacks -> {
            PriceFactorPackListView<GasPriceFactorPack> listView = new PriceFactorPackListView<>();
            listView.getItems().setAll(priceFactorPacks);
            shell.showNode(DialogPane.Type.INPUT, title, listView).onClose(buttonType -> {
                if (buttonType == ButtonType.OK) {
                    GasRegionsRatePlansSession session = getSession();
                    session.save(ratePlans -> {
                        // The selected pack is read after the save. If nothing was selected, no
                        // service call is made.
                        GasPriceFactorPack selectedPack = listView.getSelectionModel().getSelectedItem();
                        if (selectedPack != null) {
                            shell.execute(ServiceInvocation.create(statusMessage, callback.call(selectedPack)).onSuccess(session::setModelObject));
                        }
                    });
                }
            });
        }));
    }
}
