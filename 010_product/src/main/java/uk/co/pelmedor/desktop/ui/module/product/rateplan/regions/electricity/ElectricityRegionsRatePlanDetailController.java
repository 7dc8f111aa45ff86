/*
 * Runs the editor for an electricity rate plan that holds one set of rate details per distribution
 * region, built on a shared electricity rate plan base controller. An injected regions controller
 * owns the region list, and its selected region is bound both ways to this controller's selection.
 * Each change of selection retitles the pane, rebuilds the merged list of global and regional
 * price factors and reloads the rates for each profile class. Global price factors live on the
 * plan and regional ones on the selected region's details. Most add and clear actions run a server
 * call inside session.save and install the returned plan with session.setModelObject, while single
 * removals and edits change the model in place and mark the session dirty. validate counts valid
 * profile classes per region and publishes the counts as progress values to the regions
 * controller.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Separator;
import javafx.util.Callback;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegionType;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.CrmTitledPane;
import uk.co.pelmedor.desktop.shell.HelpPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanDetailControllerBase;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorPackListView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.ProgressValue;
import uk.co.pelmedor.desktop.ui.module.product.util.ElectricityRegionsUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.RatePlanValidationUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.ProfileClassController;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Being a singleton, this one instance keeps the listeners and bindings set up in initialize, and
 * it passes its session property on to the regions controller so both work on the same plan.
 */
@Singleton
public class ElectricityRegionsRatePlanDetailController extends ElectricityRatePlanDetailControllerBase<ElectricityRegionsRatePlans, ElectricityRegionsRatePlansSession> {

    /**
     * Shown and laid out together with regionPriceFactorsView, using the same binding.
     */
    @FXML
    private Separator regionPriceFactorsSeparator;

    @FXML
    private ElectricityPriceFactorsView regionPriceFactorsView;

    @FXML
    private CrmTitledPane titledPane;

    @FXML
    private SectionPane regionDetailsSection;

    /**
     * Supplies the region list, the selected region and the progress map that validate fills; the
     * onReload action set below runs validate and resets the rates map.
     */
    @Inject
    private ElectricityDistributionRegionsController electricityDistributionRegionsController;

    @Inject
    private RatePlanValidationUtil ratePlanValidationUtil;

    @Inject
    private ElectricityRegionsUtil electricityRegionsUtil;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        super.initialize(location, resources);

        globalPriceFactorsView.setDisplayResolveOnRegionalPrices(true);

        //
        // Region Price Factors

        BooleanBinding showRegionPriceFactorsView = pricingStrategyModeProperty().isNotEqualTo(PricingStrategyMode.MANUAL)
                .and(selectedRegionProperty().isNotNull());

        // The region price factor area appears only when the pricing strategy is not MANUAL and a
        // region is selected; binding managed as well as visible means the hidden area takes no
        // layout space.
        regionPriceFactorsSeparator.visibleProperty().bind(showRegionPriceFactorsView);
        regionPriceFactorsSeparator.managedProperty().bind(showRegionPriceFactorsView);

        regionPriceFactorsView.setShell(shell);
        // Price factors can be edited only while no quotation is set.
        regionPriceFactorsView.editableProperty().bind(quotationProperty().isNull());
        regionPriceFactorsView.setRatePlansService(ratePlansService);
        regionPriceFactorsView.regionProperty().bind(selectedRegionProperty());
        regionPriceFactorsView.visibleProperty().bind(showRegionPriceFactorsView);
        regionPriceFactorsView.managedProperty().bind(showRegionPriceFactorsView);
        // The view shows the list that updateRegionalPriceFactorsList fills, so every rebuild of
        // that list reaches the view.
        regionPriceFactorsView.priceFactorsProperty().bind(regionPriceFactorsProperty());

        regionPriceFactorsView.setOnAddPriceFactor(this::onAddSinglePriceFactorToRegion);
        regionPriceFactorsView.setOnAddPriceFactorPack(this::onAddPriceFactorPackToRegion);

        // Factors other than VAT_FOR_INCLUSIVE_PRICE always pass. For VAT, regional-only factors
        // (the shown list minus the global list, matched by equals) win over global ones: if any
        // regional VAT exists only regional VAT entries pass, else only global VAT entries, else
        // none. Example: global VAT G plus regional VAT R shows R and hides G, so one VAT source
        // is shown.
        regionPriceFactorsView.setFilterPredicate(priceFactor -> {
            if (priceFactor.getFactorType().equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE)) {

                List<ElectricityPriceFactor> globalPriceFactors = getGlobalPriceFactors();

                List<ElectricityPriceFactor> regionPriceFactors = new ArrayList<>(getRegionPriceFactors());
                regionPriceFactors.removeAll(globalPriceFactors);

                boolean hasGlobalVAT = globalPriceFactors.stream()
                        .anyMatch(pf -> pf.getFactorType().equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE));

                boolean hasRegionVAT = regionPriceFactors.stream()
                        .anyMatch(pf -> pf.getFactorType().equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE));

                if (hasRegionVAT) {
                    return regionPriceFactors.contains(priceFactor);
                } else if (hasGlobalVAT) {
                    return globalPriceFactors.contains(priceFactor);
                } else {
                    return false;
                }
            }

            return true;
        });

        regionPriceFactorsView.setOnClearPriceFactors(() -> {
            // Either YES or OK counts as confirmation, since the confirmation dialog may offer
            // either button.
            shell.showConfirmation("Clear Price Factors", "Are you sure you want to remove ALL price factors?")
                    .onClose(buttonType -> {
                        if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                            onClearPriceFactorsFromRegion();
                        }
                    });
        });

        // LOCATION marks factors held, by identity, in the selected region's regional list; every
        // other factor, including a global one, gets GLOBAL.
        regionPriceFactorsView.setIconProvider(given -> {
            ElectricityPriceFactor factor = (ElectricityPriceFactor) given;

            if (isRegionPriceFactor(factor)) {
                return CrmIcon.LOCATION;
            } else {
                return CrmIcon.GLOBAL;
            }
        });

        // Only factors found in the selected region's regional list can be removed here; contains
        // matches by equals. Without a plan, a selection, region details or a regional list,
        // nothing is removable.
        regionPriceFactorsView.setRemovableCallback(given -> {
            ElectricityPriceFactor priceFactor = (ElectricityPriceFactor) given;

            ElectricityDistributionRegion selectedRegion = getSelectedRegion();
            ElectricityRegionsRatePlans ratePlans = getSession().getModelObject();

            if (ratePlans != null && selectedRegion != null) {

                ElectricityRatePlanDetails details = ratePlans.getRegionPlans().get(selectedRegion);

                if (details != null) {
                    List<ElectricityPriceFactor> priceFactors = details.getRegionalPriceFactors();

                    if (priceFactors != null) {
                        return priceFactors.contains(priceFactor);
                    }
                }
            }

            return false;
        });

        // The inherited onRemovePriceFactor wraps the removal; the action given to it deletes the
        // factor from the region's list and then rebuilds the merged list so the view drops it.
        regionPriceFactorsView.setOnRemovePriceFactor((priceFactorView, priceFactor) -> {
            onRemovePriceFactor(priceFactorView, priceFactor, pf -> {
                onRemovePriceFactorFromRegion(priceFactor);
                updateRegionalPriceFactorsList();
            });
        });

        // A regional factor is edited in place. A global factor is edited as a copy, so the
        // plan-wide object is left as it was and the copy becomes a regional override for the
        // selected region only.
        regionPriceFactorsView.setOnEditPriceFactor((priceFactorView, priceFactor) -> {

            boolean copy = false;

            // global price factors get edited as a regional copy
            if (!isRegionPriceFactor(priceFactor)) {
                ElectricityRegionsRatePlans ratePlan = getSession().getModelObject();
                ElectricityDistributionRegion selectedRegion = getSelectedRegion();
                ElectricityRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);
                List<ElectricityPriceFactor> priceFactors = ratePlanDetails.getRegionalPriceFactors();

                // The regional list is created up front so that the OK branch below can always add
                // the copy to it.
                if (priceFactors == null) {
                    priceFactors = new ArrayList<>();
                    ratePlanDetails.setRegionalPriceFactors(priceFactors);
                }

                // From here on the dialog works on the object returned by copy(), and copy records
                // that it still has to be put into the region's list.
                priceFactor = (ElectricityPriceFactor) priceFactor.copy();
                copy = true;
            }

            ElectricityPriceFactorDialogPane electricityPriceFactorDialogPane = electricityPriceFactorDialogProvider.get();
            electricityPriceFactorDialogPane.setNewPriceFactor(false);
            electricityPriceFactorDialogPane.setPriceFactor(priceFactor);

            // Lambdas can only capture effectively final locals, and copy and priceFactor are
            // reassigned above, so final snapshots are taken here.
            boolean fCopy = copy;
            ElectricityPriceFactor fPriceFactor = priceFactor;
            DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Edit Price Factor", electricityPriceFactorDialogPane);
            dialog.validProperty().bind(electricityPriceFactorDialogPane.validProperty());

            dialog.onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    electricityPriceFactorDialogPane.save();

                    getSession().markDirty("price factor edited");

                    // For a copy, any regional factor with the same name is removed before the
                    // copy is added, so editing the same global factor twice leaves one regional
                    // override, not two.
                    if (fCopy) {
                        ElectricityRegionsRatePlans ratePlan = getSession().getModelObject();
                        ElectricityDistributionRegion selectedRegion = getSelectedRegion();
                        ElectricityRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);
                        List<ElectricityPriceFactor> priceFactors = ratePlanDetails.getRegionalPriceFactors();
                        priceFactors.removeIf(pf -> pf.getName().equals(fPriceFactor.getName()));
                        priceFactors.add(fPriceFactor);
                    }

                    // Rebuilding is needed in both cases: a new copy must join the list, and an
                    // edited name changes the sort order.
                    updateRegionalPriceFactorsList();

                    priceFactorView.refresh();
                }
            });
        });

        // A change to the global list can change which factors show in the region view, so the
        // merged list is rebuilt each time.
        getGlobalPriceFactors().addListener((InvalidationListener) it -> {
            updateRegionalPriceFactorsList();
        });


        //
        // Electricity Distribution Regions

        electricityDistributionRegionsController.setParentController(this);
        // The rates map is first set to an empty map and then to the selected region's map, so the
        // value changes twice even when the region's map is the same instance as before. validate
        // runs first so the progress values match the reloaded plan.
        electricityDistributionRegionsController.setOnReload(() -> {
            validate();

            setProfileClassRatesMap(new HashMap<>());

            ElectricityRegionsRatePlans ratePlans = getSession().getModelObject();
            ElectricityDistributionRegion region = getSelectedRegion();
            ElectricityRatePlanDetails details = ratePlans.getRegionPlans().get(region);

            setProfileClassRatesMap(details.getRates());
        });

        // Added before the bidirectional binding below, so the value pulled from the regions
        // controller when binding also triggers this listener when it differs from the current
        // selection.
        selectedRegionProperty().addListener((InvalidationListener) it -> {
            if (getSelectedRegion() != null) {
                titledPane.setTitle(getSelectedRegion().getAreaName());
                updateRegionalPriceFactorsList();
                loadProfileClasses();
            } else {
                titledPane.setTitle("Missing selection");
            }
        });

        selectedRegionProperty().bindBidirectional(electricityDistributionRegionsController.selectedRegionProperty());

        // Region details are hidden and take no layout space while no region is selected.
        regionDetailsSection.visibleProperty().bind(selectedRegionProperty().isNotNull());
        regionDetailsSection.managedProperty().bind(selectedRegionProperty().isNotNull());

        // The regions controller then follows every session this controller is given.
        electricityDistributionRegionsController.sessionProperty().bind(sessionProperty());

        // The help markers point at the chart's header, legend and plot area through CSS selectors
        // inside the chart node.
        titledPane.setOnHelp(() -> shell.setHelpContext(new HelpPane.HelpContext() {
            @Override
            public Node getHelpTargetNode() {
                return chart;
            }

            @Override
            public List<HelpPane.HelpMarker> getHelpMarkers() {
                return Lists.newArrayList(
                        HelpPane.HelpMarker.create()
                                .setSelector(".header")
                                .setDescription("The title of the chart.")
                                .setHandleLocation(Pos.CENTER)
                                .setLineDirection(HelpPane.HelpMarker.Direction.UP)
                                .setOffset(2)
                                .setTitle("Header")
                                .setTextLocation(Side.RIGHT),
                        HelpPane.HelpMarker.create()
                                .setSelector(".crm-legend")
                                .setDescription("The legend shows the different colors used for the various profile classes.")
                                .setHandleLocation(Pos.CENTER_RIGHT)
                                .setLineDirection(HelpPane.HelpMarker.Direction.RIGHT)
                                .setTitle("Legend")
                                .setTextLocation(Side.BOTTOM),
                        HelpPane.HelpMarker.create()
                                .setSelector(".chart")
                                .setDescription("The chart shows one line per profile class.")
                                .setHandleLocation(Pos.CENTER)
                                .setLineDirection(HelpPane.HelpMarker.Direction.DOWN)
                                .setOffset(2)
                                .setTitle("Chart")
                                .setTextLocation(Side.TOP)

                );
            }
        }));
    }

    /**
     * Matches by identity (==), not equals, against the plan's global list. A regional copy made
     * from a global factor is therefore not global, even when it equals the original. A null
     * factor gives false.
     */
    @Override
    protected boolean isGlobalPriceFactor(ElectricityPriceFactor priceFactor) {

        if (priceFactor != null) {
            return getSession().getModelObject().getPriceFactors().stream()
                    .filter(f -> f == priceFactor)
                    .findAny()
                    .isPresent();
        }

        return false;
    }

    /**
     * Identity check against the selected region's regional list. Returns false for a null factor,
     * no selection, no details for the region or a null regional list.
     */
    @Override
    protected boolean isRegionPriceFactor(ElectricityPriceFactor priceFactor) {

        if (priceFactor != null) {

            ElectricityRegionsRatePlans ratePlan = getSession().getModelObject();
            ElectricityDistributionRegion selectedRegion = getSelectedRegion();

            if (selectedRegion != null) {

                ElectricityRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);

                if (ratePlanDetails != null) {
                    List<ElectricityPriceFactor> priceFactors = ratePlanDetails.getRegionalPriceFactors();

                    if (priceFactors != null) {
                        return priceFactors.stream()
                                .filter(f -> f == priceFactor)
                                .findAny()
                                .isPresent();
                    }
                }
            }
        }

        return false;
    }


    /**
     * Merges the selected region's regional factors and the plan's global factors into one list.
     * The HashSet drops duplicates by equals, and because regional factors are added first, a
     * regional factor equal to a global one stays and the global one is dropped.
     */
    private void updateRegionalPriceFactorsList() {

        HashSet<ElectricityPriceFactor> priceFactors = new HashSet<>();

        ElectricityRegionsRatePlans ratePlan = getSession().getModelObject();
        ElectricityDistributionRegion selectedRegion = getSelectedRegion();

        if (selectedRegion != null) {
            ElectricityRatePlanDetails ratePlanDetails = ratePlan.getRegionPlans().get(selectedRegion);

            if (ratePlanDetails != null) {
                List<ElectricityPriceFactor> regionalPriceFactors = ratePlanDetails.getRegionalPriceFactors();

                if (regionalPriceFactors != null) {
                    priceFactors.addAll(regionalPriceFactors);
                }
            }
        }

        priceFactors.addAll(ratePlan.getPriceFactors());

        // Example: globals B and A with a regional C give A, B, C; a regional A and a global Z
        // give Z, A, because global comes before name.
        List<ElectricityPriceFactor> effectiveList = new ArrayList<>(priceFactors);

        // global price factors first, then sorted by name
        effectiveList.sort((o1, o2) -> {

            // isGlobalPriceFactor matches by identity, so a regional entry that kept its place
            // over an equal global one still sorts among the regional factors.
            if (isGlobalPriceFactor(o1) && !isGlobalPriceFactor(o2)) {
                return -1;
            } else if (!isGlobalPriceFactor(o1) && isGlobalPriceFactor(o2)) {
                return 1;
            }

            return o1.getName().compareTo(o2.getName());
        });

        // setAll replaces the contents in one change, which the bound view and its filter
        // predicate see as a single update.
        getRegionPriceFactors().setAll(effectiveList);
    }

    public ElectricityPriceFactorsView getRegionPriceFactorsView() {
        return regionPriceFactorsView;
    }

    public void setRegionPriceFactorsView(ElectricityPriceFactorsView regionPriceFactorsView) {
        this.regionPriceFactorsView = regionPriceFactorsView;
    }

    /**
     * For each region, total is the number of profile classes in its rates map and complete is how
     * many pass RatePlanValidationUtil. Example: three profile classes with two valid rate lists
     * give total 3 and complete 2. Without a session nothing is counted.
     */
    @Override
    public void validate() {

        if (getSession() == null) {
            return;
        }

        ElectricityRegionsRatePlans modelObject = getSession().getModelObject();
        Map<ElectricityDistributionRegion, ElectricityRatePlanDetails> regionPlans = modelObject.getRegionPlans();

        for (ElectricityDistributionRegion region : regionPlans.keySet()) {

            int total = 0;
            int complete = 0;

            ElectricityRatePlanDetails details = regionPlans.get(region);
            Map<ProfileClass, List<Rate>> detailRates = details.getRates();

            for (ProfileClass pc : detailRates.keySet()) {

                total++;

                List<Rate> rates = detailRates.get(pc);

                RatePlanValidationUtil.ValidationResult result = ratePlanValidationUtil.validate(rates, pc);

                if (result.isValid()) {
                    complete++;
                } else {
                    // Invalid profile classes are only logged at debug level with the validation
                    // message; they lower complete but do not stop the loop.
                    LoggingDomain.MODEL.debug("rate plan is not valid, region = " + region.getAreaName() + ", profile class = " + pc.getId() + ", error = " + result.getMessage());
                }
            }

            ProgressValue progressValue = new ProgressValue();
            progressValue.total = total;
            progressValue.complete = complete;

            // put replaces the previous progress value for the region, so repeated validation does
            // not add up.
            electricityDistributionRegionsController.getProgressValueMap().put(region, progressValue);
        }
    }

    @Override
    protected void loadData(ElectricityRegionsRatePlans ratePlan) {

        // The base class loads first; the steps below run only for a non-null plan.
        super.loadData(ratePlan);

        // main model
        if (ratePlan != null) {

            List<ElectricityPriceFactor> priceFactors = ratePlan.getPriceFactors();
            // Sorting happens on the plan's own list, so the model's global factors keep name
            // order as well as the view's copy.
            priceFactors.sort(Comparator.comparing(PriceFactor::getName));
            getGlobalPriceFactors().setAll(priceFactors);

            titlePane.setRatePlan(ratePlan);

            // Rates are initialised before regions are listed and profile classes loaded, since
            // those steps and validate read the per-region rates maps.
            electricityRegionsUtil.initRates(ratePlan);

            List<ElectricityDistributionRegion> regions = Lists.newArrayList(ratePlan.getRegionPlans().keySet());
            regions.sort(Comparator.comparing(ElectricityDistributionRegion::getAreaName));

            // List.equals compares order and elements, so an unchanged, name-sorted region list
            // leaves the regions controller's list untouched.
            if (!electricityDistributionRegionsController.getRegions().equals(regions)) {
                electricityDistributionRegionsController.getRegions().setAll(regions);
            }

            setPropertyType(ratePlan.getPropertyType());

            ElectricityDistributionRegion selectedRegion = getSelectedRegion();

            // The current selection is kept if the plan still has that region; otherwise the first
            // region by area name is chosen. With no regions the selection is left as it is.
            if (selectedRegion == null || !regions.contains(selectedRegion)) {
                Optional<ElectricityDistributionRegion> optional = regions.stream().findFirst();

                if (optional.isPresent()) {
                    setSelectedRegion(optional.get());
                }
            }

            // These run here as well because the selection listener fires only when the selection
            // changes, which it does not when the same region stays selected across a reload.
            updateRegionalPriceFactorsList();

            loadProfileClasses();

            additionalFieldsView.load(ratePlan.getAdditionalProperties());

            // Runs last so the progress values reflect the rates initialised above.
            validate();
        }
    }

    /**
     * LOADING is set during the load, and the finally block puts the state back to READY even when
     * loading throws.
     */
    private void loadProfileClasses() {

        setState(ControllerBase.State.LOADING);

        try {
            doLoadProfileClasses();
        } finally {
            setState(ControllerBase.State.READY);
        }
    }

    /**
     * Every profile class controller in currentlyUsedProfileClasses is unloaded before any rates
     * are set, so a region missing from the plan, or a missing session, leaves none of them
     * loaded. Returns at once when no region is selected.
     */
    private void doLoadProfileClasses() {

        ElectricityDistributionRegion selectedRegion = getSelectedRegion();

        if (selectedRegion == null) {
            return;
        }

        ElectricityRegionsRatePlansSession session = getSession();

        // unload all currently used profile class controllers
        for (ProfileClass pc : currentlyUsedProfileClasses) {
            getProfileClassController(pc).unload();
        }

        if (session != null) {

            ElectricityRegionsRatePlans regionsRatePlans = session.getRatePlan();
            Map<ElectricityDistributionRegion, ElectricityRatePlanDetails> regionPlans = regionsRatePlans.getRegionPlans();

            if (!regionPlans.containsKey(selectedRegion)) {
                return;
            }

            ElectricityRatePlanDetails electricityRatePlanDetails = regionPlans.get(selectedRegion);
            Map<ProfileClass, List<Rate>> ratesMap = electricityRatePlanDetails.getRates();

            // The property type and the region's rates map are set before the per-class
            // controllers receive their rate lists.
            setPropertyType(regionsRatePlans.getPropertyType());
            setProfileClassRatesMap(ratesMap);

            for (ProfileClass pc : ratesMap.keySet()) {

                List<Rate> rates = ratesMap.get(pc);

                if (rates == null) {
                    // A profile class without rates gets one empty Rate in an immutable List.of,
                    // so its controller always receives a list.
                    rates = List.of(new Rate());
                }

                ProfileClassController profileClassController = getProfileClassController(pc);

                // Profile classes without a controller are skipped.
                if (profileClassController != null) {
                    profileClassController.setRatesList(rates);
                }
            }
        }
    }

    @Override
    protected void onAddPriceFactorPackToRatePlan() {
        // The callback turns the chosen pack into a server call that adds the pack, by name, to
        // the plan with the session's id; addPriceFactorPack installs the returned plan as the
        // model.
        addPriceFactorPack(
                "Price Factor Packs",
                "Adding price factor pack to rate plan ...",
                given -> {
                    ElectricityPriceFactorPack priceFactorPack = (ElectricityPriceFactorPack) given;
                    return () -> priceFactorsService.addPriceFactorPackToElectricityRegionsRatePlan(priceFactorPack.getName(), getSession().getModelObject().getId()).execute();
                }
        );
    }

    @Override
    protected void onAddPriceFactorToRatePlan() {
        // The server adds the new factor to the whole plan; the plan it returns replaces the
        // session's model.
        addPriceFactor(
                "Price Factor",
                "Adding price factor to rate plan ...",
                given -> {
                    ElectricityPriceFactor priceFactor = (ElectricityPriceFactor) given;
                    return () -> priceFactorsService.addPriceFactorToElectricityRegionsRatePlan(priceFactor, getSession().getModelObject().getId()).execute();
                }
        );
    }

    @Override
    protected void onClearPriceFactorsFromRatePlan() {
        // The plan is read before save, and the names of all its global factors are collected
        // inside the save callback. The server removes those names and the plan it returns
        // replaces the model.
        ElectricityRegionsRatePlansSession session = getSession();
        ElectricityRegionsRatePlans ratePlan = session.getModelObject();
        session.save(ratePlans -> {
            List<String> priceFactorNames = ratePlan.getPriceFactors().stream()
                    .map(PriceFactor::getName)
                    .collect(Collectors.toList());
            shell.execute(ServiceInvocation.create("Removing price factors ..." , () -> priceFactorsService.removePriceFactorsFromElectricityRegionsRatePlan(ratePlan.getId(), priceFactorNames).execute())
                    .onSuccess(session::setModelObject));
        });
    }

    @Override
    protected void onRemovePriceFactorFromRatePlan(PriceFactor priceFactor) {
        // Removes the factor locally with equals and resets the global list; that reset triggers
        // the listener that rebuilds the region's merged list.
        ElectricityRegionsRatePlans ratePlan = getSession().getModelObject();
        ratePlan.getPriceFactors().remove(priceFactor);
        getGlobalPriceFactors().setAll(ratePlan.getPriceFactors());
    }

    private void onAddPriceFactorPackToRegion() {
        // The area name and code are read when the action starts, so the server call targets this
        // region even if the selection changes while the pack chooser is open. A selected region
        // is required.
        ElectricityDistributionRegion selectedRegion = getSelectedRegion();
        String areaName = selectedRegion.getAreaName();
        String areaCode = selectedRegion.getAreaCode();
        addPriceFactorPack(
                "Add Region Price Factor Pack",
                "Adding price factor pack to region " + areaName + " ...",
                given -> {
                    ElectricityPriceFactorPack priceFactorPack = (ElectricityPriceFactorPack) given;
                    return () -> priceFactorsService.addPriceFactorPackToRegionInElectricityRegionsRatePlan(
                            getSession().getModelObject().getId(),
                            areaCode,
                            priceFactorPack.getName()
                    ).execute();
                }
        );
    }

    /**
     * A DNO region first loads its transmission and distribution network charges in use, in
     * parallel, and opens the dialog only when both succeed; other region types open the dialog at
     * once with both charges null.
     */
    private void onAddSinglePriceFactorToRegion() {
        ElectricityDistributionRegion selectedRegion = getSelectedRegion();
        String areaName = selectedRegion.getAreaName();
        String areaCode = selectedRegion.getAreaCode();

        ObjectProperty<TransmissionNetworkCharge> transmissionNetworkCharge = new SimpleObjectProperty<>();
        ObjectProperty<DistributionNetworkCharge> distributionNetworkCharge = new SimpleObjectProperty<>();

        // DNO regions need the network charges currently in use before the dialog can be shown
        if (selectedRegion.getDistributionRegionType().equals(ElectricityDistributionRegionType.DNO)) {

            ServiceInvocation<TransmissionNetworkCharge> com1 = ServiceInvocation.create("Loading transmission network charges in region " + areaName + " ...", () -> ratePlansService.getTransmissionNetworkChargeInUseInRegion(areaCode).execute())
                    .onSuccess(transmissionNetworkCharge::set);

            ServiceInvocation<DistributionNetworkCharge> com2 = ServiceInvocation.create("Loading distribution network charges in region " + areaName + " ...", () -> ratePlansService.getDistributionNetworkChargeInUseInRegion(areaCode).execute())
                    .onSuccess(distributionNetworkCharge::set);

            // The dialog and the error messages are shown through Platform.runLater so that they
            // run on the JavaFX application thread.
            shell.executeInParallel(com1, com2).thenAccept(it -> {

                // Success is read from each invocation's worker state after both have finished.
                boolean success1 = com1.getState().equals(Worker.State.SUCCEEDED);
                boolean success2 = com2.getState().equals(Worker.State.SUCCEEDED);

                if (success1 && success2) {
                    Platform.runLater(() -> {
                        addSinglePriceFactorToRegion(
                                areaName,
                                areaCode,
                                transmissionNetworkCharge.get(),
                                distributionNetworkCharge.get()
                        );
                    });
                } else {
                    Platform.runLater(() -> {
                        String region = selectedRegion.getAreaName() + " (" + selectedRegion.getAreaCode() + ")";

                        // Example: a failed transmission lookup with a successful distribution
                        // lookup shows the transmission-only message.
                        if (!success1 && !success2) {
                            shell.showError("Error", "The lookup of the transmission and the distribution network charges for region **" + region + "** failed.");
                        } else if (!success1) {
                            shell.showError("Error", "The lookup of the transmission network charges for region **" + region + "** failed.");
                        } else {
                            shell.showError("Error", "The lookup of the distribution network charges for region **" + region + "** failed.");
                        }
                    });
                }
            });

        } else {
            addSinglePriceFactorToRegion(
                    areaName,
                    areaCode,
                    transmissionNetworkCharge.get(),
                    distributionNetworkCharge.get()
            );
        }
    }

    /**
     * addPriceFactor takes the distribution charge before the transmission charge, so the
     * arguments are passed in that order.
     */
    private void addSinglePriceFactorToRegion(String areaName, String areaCode, TransmissionNetworkCharge transmissionNetworkCharge, DistributionNetworkCharge distributionNetworkCharge) {

        addPriceFactor(
                "Add Region Price Factor",
                "Adding price factor to region " + areaName + " ...",
                given -> {
                    ElectricityPriceFactor priceFactor = (ElectricityPriceFactor) given;
                    return () -> priceFactorsService.addPriceFactorToRegionInElectricityRegionsRatePlan(priceFactor, getSession().getModelObject().getId(), areaCode).execute();
                },
                distributionNetworkCharge,
                transmissionNetworkCharge
        );
    }

    /**
     * The server removes every factor from the region's area code and returns the plan that
     * replaces the model; the selected region is read when the save callback runs.
     */
    private void onClearPriceFactorsFromRegion() {
        ElectricityRegionsRatePlansSession session = getSession();
        session.save(ratePlans -> {
            ElectricityDistributionRegion selectedRegion = getSelectedRegion();
            shell.execute(ServiceInvocation.create("Removing price factors from region " + selectedRegion.getAreaName() + " ..." , () -> priceFactorsService.removeAllPriceFactorsFromElectricityRegion(getSession().getModelObject().getId(), selectedRegion.getAreaCode()).execute())
                    .onSuccess(session::setModelObject));
        });
    }

    /**
     * Removes the factor by equals from the selected region's regional list without a server call
     * and marks the session dirty so the change is saved later.
     */
    private void onRemovePriceFactorFromRegion(PriceFactor priceFactor) {
        ElectricityRegionsRatePlansSession session = getSession();
        ElectricityRegionsRatePlans ratePlans = session.getModelObject();
        ElectricityDistributionRegion selectedRegion = getSelectedRegion();
        ratePlans.getRegionPlans().get(selectedRegion).getRegionalPriceFactors().remove(priceFactor);
        session.markDirty("price factor removed from region");
    }

    @Override
    protected void onAddPriceFactorToProfileClass(ProfileClass profileClass, Rate rate) {
        // The selected region's area code is read when the supplier runs, not when the dialog
        // opens.
        addPriceFactor(
                "Add Price Factor",
                "Adding price factor to profile class ...",
                given -> {
                    ElectricityPriceFactor priceFactor = (ElectricityPriceFactor) given;
                    return () -> priceFactorsService.addPriceFactorToElectricityRegionsRatePlanProfileClass(
                            priceFactor,
                            getSession().getModelObject().getId(),
                            getSelectedRegion().getAreaCode(),
                            profileClass.getId()
                    ).execute();
                }
        );
    }

    @Override
    protected void onAddPriceFactorPackToProfileClass(ProfileClass profileClass, Rate rate) {
        addPriceFactorPack(
                "Add Profile Class Price Factor Pack",
                "Adding price factor pack to profile class ...",
                given -> {
                    ElectricityPriceFactorPack priceFactorPack = (ElectricityPriceFactorPack) given;
                    return () -> priceFactorsService.addPriceFactorPackToElectricityRegionsRatePlanProfileClass(
                            getSession().getModelObject().getId(),
                            getSelectedRegion().getAreaCode(),
                            profileClass.getId(),
                            priceFactorPack.getName()
                    ).execute();
                }
        );
    }

    @Override
    protected void onClearPriceFactorsFromProfileClass(ProfileClass profileClass, Rate rate) {
        // The plan is read before save; the selected region's area code is read when the supplier
        // runs, and the returned plan replaces the model.
        ElectricityRegionsRatePlansSession session = getSession();
        ElectricityRegionsRatePlans ratePlan = session.getModelObject();
        session.save(ratePlans -> {
            shell.execute(ServiceInvocation.create("Removing price factors from profile class " + profileClass.getId() + " ..." , () -> priceFactorsService.removeAllPriceFactorsFromElectricityRegionProfileClass(
                    ratePlan.getId(),
                    getSelectedRegion().getAreaCode(),
                    profileClass.getId()
            ).execute()).onSuccess(session::setModelObject));
        });
    }

    @Override
    protected void onRemovePriceFactorFromProfileClass(ProfileClass profileClass, Rate rate, PriceFactor priceFactor) {
        // The factor is removed from the given rate's list directly and the session is only marked
        // dirty; no server call is made.
        ElectricityRegionsRatePlansSession session = getSession();
        rate.getPriceFactors().remove(priceFactor);
        session.markDirty("price factor removed from profile class");
    }

    private void addPriceFactor(String title, String statusMessage, Callback<ElectricityPriceFactor, ServiceInvocation.ServiceSupplier<ElectricityRegionsRatePlans>> callback) {
        // Opens the same dialog without network charges.
        addPriceFactor(title, statusMessage, callback, null, null);
    }

    /**
     * The dialog edits a new, blank factor. A charge is passed to the dialog only when it is
     * non-null, so non-DNO regions and plan-level adds set none. On OK, save runs on the dialog,
     * then inside session.save the callback builds the server call from that same factor object
     * and the returned plan becomes the model. Any other button leaves the model as it was.
     */
    private void addPriceFactor(String title, String statusMessage, Callback<ElectricityPriceFactor, ServiceInvocation.ServiceSupplier<ElectricityRegionsRatePlans>> callback, DistributionNetworkCharge distributionNetworkCharge, TransmissionNetworkCharge transmissionNetworkCharge) {

        ElectricityPriceFactorDialogPane electricityPriceFactorDialogPane = electricityPriceFactorDialogProvider.get();

        if (distributionNetworkCharge != null) {
            electricityPriceFactorDialogPane.setDistributionNetworkCharge(distributionNetworkCharge);
        }

        if (transmissionNetworkCharge != null) {
            electricityPriceFactorDialogPane.setTransmissionNetworkCharge(transmissionNetworkCharge);
        }

        ElectricityPriceFactor priceFactor = new ElectricityPriceFactor();
        electricityPriceFactorDialogPane.setPriceFactor(priceFactor);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, title, electricityPriceFactorDialogPane);
        // OK can be used only while the dialog pane reports its input as valid.
        dialog.validProperty().bind(electricityPriceFactorDialogPane.validProperty());

        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                electricityPriceFactorDialogPane.save();

                ElectricityRegionsRatePlansSession session = getSession();
                session.save(ratePlans -> {
                    shell.execute(ServiceInvocation.create(statusMessage, callback.call(priceFactor)).onSuccess(session::setModelObject));
                });
            }
        });
    }

    /**
     * The packs are loaded from the server before the chooser opens. On OK, which can only be
     * pressed while a pack is selected, the selected pack is read inside the save callback.
     */
    private void addPriceFactorPack(String title, String statusMessage, Callback<ElectricityPriceFactorPack, ServiceInvocation.ServiceSupplier<ElectricityRegionsRatePlans>> callback) {
        shell.execute(ServiceInvocation.create("Loading price factor packs ...", () -> priceFactorsService.getAllElectricityPriceFactorPacks().execute()).onSuccess(priceFactorPacks -> {
            // A new list view is built for every chooser, so each dialog starts with no pack
            // selected.
            PriceFactorPackListView<ElectricityPriceFactorPack> listView = new PriceFactorPackListView<>();
            listView.getItems().setAll(priceFactorPacks);

            DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, title, listView);
            dialog.validProperty().bind(listView.getSelectionModel().selectedItemProperty().isNotNull());
            dialog.onClose(buttonType -> {
                if (buttonType == ButtonType.OK) {

                    ElectricityRegionsRatePlansSession session = getSession();

                    session.save(ratePlans -> {
                        ElectricityPriceFactorPack selectedPack = listView.getSelectionModel().getSelectedItem();
                        // The callback turns the selected pack into the server call, and the plan
                        // it returns replaces the session's model.
                        shell.execute(ServiceInvocation.create(statusMessage, callback.call(selectedPack)).onSuccess(session::setModelObject));
                    });
                }
            });
        }));
    }

}
