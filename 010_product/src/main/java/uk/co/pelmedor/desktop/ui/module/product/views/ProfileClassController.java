/*
 * Edits the tiers (Rate objects) of one profile class inside a collapsible panel. A row of toggle
 * buttons picks the selected Rate. Each selection loads that Rate's base rate, standing charge,
 * effective values, criteria conditions, rate plan type and time blocks into observable properties
 * and BlockView rows. Edits flow back through bidirectional bindings and listeners that write
 * straight into the selected Rate and its RateBlock list, while a shared listener marks the editor
 * dirty, revalidates and asks the host to redraw its chart. Price-factor actions are forwarded,
 * with the selected Rate, to callbacks the caller sets on this controller. Until setRatesList
 * supplies a non-empty list there is no selected Rate and the top container stays disabled.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RateBlock;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.RatePlanType;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.EditorController;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.fields.PenceNumberTextField;
import uk.co.pelmedor.desktop.crmshell.util.TriConsumer;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.util.Block;
import uk.co.pelmedor.desktop.ui.module.product.util.RatePlanTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.RatePlanValidationUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Holds its editing state in JavaFX properties that mirror the selected Rate. Listeners copy edits
 * back into that Rate, and adding or removing a tier changes the very list passed to setRatesList,
 * so the caller's objects always reflect what the user has typed.
 */
public class ProfileClassController extends EditorController {

    @FXML private HBox ratesBoxWrapper;
    /**
     * Hidden for the default tier (id 0) by the binding in initialize, so that tier cannot be
     * removed from this panel.
     */
    @FXML private DeleteButton removeTierButton;

    @FXML private FlowPane ratesBox;
    @FXML private RateCriteriaView rateCriteriaView;
    @FXML private Label effectiveStandingChargeLabel;
    @FXML private Label effectiveBaseRateLabel;
    @FXML private ElectricityPriceFactorsView unitRatesPriceFactorsView;
    @FXML private ElectricityPriceFactorsView standingChargePriceFactorsView;
    @FXML private HBox header;
    @FXML private MenuButton typeButton;
    @FXML private VBox innerContainer;
    @FXML private Label validationMessageLabel;
    @FXML private PenceNumberTextField standingChargeField;
    @FXML private VBox topContainer;
    @FXML private CheckBox activeCheckBox;
    @FXML private PenceNumberTextField baseRateField;
    @FXML private Label profileClassLabel;
    @FXML private VBox timeBlocksContainer;
    @FXML private Button addBlockButton;
    @FXML private ToggleButton expandButton;
    @Inject private RatePlanValidationUtil ratePlanValidationUtil;
    @Inject private RatePlanTypeUtil ratePlanTypeUtil;
    @Inject private RatePlansService ratePlansService;
    /**
     * Receives the profile class when the duplicate action fires; when it is null the action does
     * nothing.
     */
    private java.util.function.Consumer<ProfileClass> onDuplicate;

    /**
     * Edited through baseRateField and written into the selected Rate by a listener in initialize;
     * loadData replaces a null model value with 0.0.
     */
    private final ObjectProperty<Double> baseRate =
            new SimpleObjectProperty<>(this, "baseRate", 0.0);
    /**
     * Display-only value loaded from the Rate; its label shows "---" whenever the editor is dirty.
     */
    private final ObjectProperty<Double>
            effectiveBaseRate =
            new SimpleObjectProperty<>(this, "effectiveBaseRate", 0.0);
    /**
     * Bound both ways to standingChargeField and copied into the selected Rate on every change.
     */
    private final ObjectProperty<Double>
            standingCharge =
            new SimpleObjectProperty<>(this, "standingCharge", 0.0);
    /**
     * Display-only like effectiveBaseRate; loaded from the Rate and masked while dirty.
     */
    private final ObjectProperty<Double>
            effectiveStandingCharge =
            new SimpleObjectProperty<>(this, "effectiveStandingCharge", 0.0);
    /**
     * Observable wrappers for the selected Rate's RateBlocks. Adding to or removing from this list
     * creates or discards the matching BlockView through the listener set up in initialize, so any
     * change here must also be made to the Rate's own block list.
     */
    private final ObservableList<Block> blocks = FXCollections.observableArrayList();
    /**
     * Lets the removal branch of the blocks listener find the row to take out of
     * timeBlocksContainer; entries are put and removed in step with the blocks list.
     */
    private final Map<Block, BlockView> blockViewMap = new HashMap<>();
    /**
     * Type currently shown by the editor. Listeners on it rebuild the blocks from the selected
     * Rate, so the Rate must carry the same type before this property changes.
     */
    private final ObjectProperty<RatePlanType>
            ratePlanType =
            new SimpleObjectProperty<>(this, "ratePlanType");
    /**
     * Drives the rate tab strip and whether innerContainer is in the layout; the expand toggle,
     * the header click and the active check box all write to it.
     */
    private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", false);
    /**
     * Kept in sync with activeCheckBox; it is set true after every block rebuild and false by
     * unload, and each change asks the host to redraw its chart.
     */
    private final BooleanProperty active = new SimpleBooleanProperty(this, "active", false);

    /**
     * Shared reaction to any edit of the base rate, the standing charge or a block's rate, start
     * or end time: redraw the chart through the host callback, mark the editor dirty, then
     * revalidate the selected Rate.
     */
    private final InvalidationListener dirtyListener = it -> {
        updateChart();
        markDirty();
        validate();
    };
    /**
     * Block properties get this weak wrapper so that discarded Block objects do not keep the
     * controller reachable; the strong dirtyListener field keeps the wrapped listener alive for as
     * long as the controller exists.
     */
    private final WeakInvalidationListener weakDirtyListener = new WeakInvalidationListener(dirtyListener);
    private final ObservableList<ElectricityPriceFactor> unitPriceFactors = FXCollections.observableArrayList();
    private final ObservableList<ElectricityPriceFactor> standingChargePriceFactors = FXCollections.observableArrayList();
    /**
     * Region and global factor lists are read only by the inclusive-VAT filter predicate, to
     * decide which level's VAT factor to show.
     */
    private final ObservableList<ElectricityPriceFactor> regionPriceFactors = FXCollections.observableArrayList();
    private final ObservableList<ElectricityPriceFactor> globalPriceFactors = FXCollections.observableArrayList();
    private final ObjectProperty<PricingStrategyMode>
            pricingStrategyMode =
            new SimpleObjectProperty<>(this, "pricingStrategyMode");
    /**
     * Not bound to anything in this controller; callers read and set it through the accessors
     * below.
     */
    private final ObjectProperty<RatePlanLite> ratePlan = new SimpleObjectProperty<>(this, "ratePlan");
    /**
     * Bound into both price factor views in their configure methods.
     */
    private final ObjectProperty<ElectricityDistributionRegion>
            region =
            new SimpleObjectProperty<>(this, "region");
    /**
     * Bound into both price factor views, so one callback serves unit-rate and standing-charge
     * edits; the view is passed as the first argument.
     */
    private final ObjectProperty<BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor>>
            onEditPriceFactor =
            new SimpleObjectProperty<>(this, "onEditPriceFactor");
    private final ObjectProperty<java.util.function.Consumer<Rate>>
            onClearPriceFactors =
            new SimpleObjectProperty<>(this, "onClearPriceFactors");
    private final ObjectProperty<java.util.function.Consumer<Rate>>
            onAddPriceFactorPack =
            new SimpleObjectProperty<>(this, "onAddPriceFactorPack");
    private final ObjectProperty<java.util.function.Consumer<Rate>>
            onAddPriceFactor =
            new SimpleObjectProperty<>(this, "onAddPriceFactor");
    private final ObjectProperty<TriConsumer<ElectricityPriceFactorsView, Rate, ElectricityPriceFactor>>
            onRemovePriceFactor =
            new SimpleObjectProperty<>(this, "onEditPriceFactor");
    /**
     * Defaults to a callback that answers false for every factor; both price factor views are
     * bound to this property.
     */
    private final ObjectProperty<Callback<ElectricityPriceFactor, Boolean>>
            removableCallback =
            new SimpleObjectProperty<>(this, "removableCallback", pf -> false);
    /**
     * Holds the outcome of the most recent validate call.
     */
    private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid");
    private java.util.function.Consumer<RatePlanValidationUtil.ValidationResult> onValidation;
    private final ObjectProperty<Runnable> onUpdateChart = new SimpleObjectProperty<>(this, "onUpdateChart");
    /**
     * Set by setRatesList and kept by reference: onAddTier and onRemoveTier add to and remove from
     * this same list object.
     */
    private List<Rate> rates;
    /**
     * Every change triggers loadData (see initialize), which copies the new Rate's values into the
     * editor properties.
     */
    private final ObjectProperty<Rate> selectedRate = new SimpleObjectProperty<>(this, "selectedRate");
    /**
     * Defaults to PC_01 so updateTitle has a value before a caller sets one.
     */
    private final ObjectProperty<ProfileClass>
            profileClass =
            new SimpleObjectProperty<>(this, "profileClass", ProfileClass.PC_01);
    private final ObjectProperty<java.util.function.Consumer<Rate>> onCopyTier = new SimpleObjectProperty<>(this, "onCopyTier");
    private final ObjectProperty<java.util.function.Consumer<Rate>>
            onCopyPriceFactors =
            new SimpleObjectProperty<>(this, "onCopyUnitPriceFactors");

    /**
     * Runs once after the FXML fields are injected and wires all bindings and listeners. The order
     * of registration matters in places. The selectedRate listener that calls loadData is added
     * before the one that copies criteria conditions, so loadData's own copy runs first.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The tab strip is both shown and laid out only while the panel is expanded.
        ratesBoxWrapper.visibleProperty().bind(expandedProperty());
        ratesBoxWrapper.managedProperty().bind(expandedProperty());

        configureUnitPriceFactorView();
        configureStandingChargePriceFactorView();

        // Effective values come from the model as it was loaded; once the editor is dirty they are
        // stale, so the label shows "---" instead of a number until dirty becomes false again.
        StringBinding effectiveRateBinding = Bindings.createStringBinding(
                () -> isDirty() ? "---" : Double.toString(effectiveBaseRate.get()), effectiveBaseRate,
                                                                          dirtyProperty());
        effectiveBaseRateLabel.textProperty().bind(effectiveRateBinding);

        StringBinding effectiveStandingChargeBinding = Bindings.createStringBinding(
                () -> isDirty() ? "---" : Double.toString(effectiveStandingCharge.get()), effectiveStandingCharge,
                                                                                    dirtyProperty());
        effectiveStandingChargeLabel.textProperty().bind(effectiveStandingChargeBinding);

        // create menu items for type menu button
        RatePlanType[] subTypes = {
                RatePlanType.FLAT_RATE, RatePlanType.TIME_OF_USE
        };
        // Only flat rate and time of use are offered here; economy seven and economy ten can still
        // arrive from a loaded Rate and are handled by the block logic.
        for (RatePlanType type : subTypes) {
            CheckMenuItem item = new CheckMenuItem(ratePlanTypeUtil.getDisplayName(type));
            item.setSelected(type.equals(getRatePlanType()));
            // The Rate is given the type before the property so that the ratePlanType listeners,
            // which rebuild blocks from the Rate's own type, already see the new value when they
            // run.
            item.setOnAction(evt -> {
                // this makes sure the model is updated
                getSelectedRate().setRatePlanType(type);
                setRatePlanType(type);
            });
            typeButton.getItems().add(item);
            // Keeps each item's check mark in step with the current type, including type changes
            // that come from loadData.
            ratePlanType.addListener((InvalidationListener) it -> item.setSelected(type.equals(getRatePlanType())));
        }
        // On a type change, refresh the menu button text, open the panel only when isReady() is
        // true, and revalidate; loadData sets the state to LOADING around its own setRatePlanType
        // call.
        ratePlanType.addListener((InvalidationListener) it -> {
            updateRatePlanTypeButton();
            if (isReady()) {
                setExpanded(true);
            }

            validate();
        });
        // Sets the starting button text, since the listener above only fires on later changes.
        updateRatePlanTypeButton();

        // Applies the current expanded state once, then follows each change.
        showHideInnerContainer();
        expandedProperty().addListener((InvalidationListener) it -> showHideInnerContainer());

        // keep the active property in sync with the check box
        activeCheckBox.selectedProperty().bindBidirectional(active);

        expandButton.selectedProperty().bindBidirectional(expanded);
        // Ticking the check box also expands the panel, and unticking collapses it.
        activeCheckBox.setOnAction(evt -> expanded.set(activeCheckBox.isSelected()));

        // Rebuilds blocks from the selected Rate's own type, then runs the host chart callback
        // directly; the menu action and loadData both put the type on the Rate before this fires.
        ratePlanType.addListener((InvalidationListener) it -> {
            createObservableBlocksForModelRateBlocks();
            Runnable runnable = onUpdateChart.get();
            if (runnable != null) {
                runnable.run();
            }
        });

        // Only time of use lets the user add blocks; the other types work with the blocks already
        // on the Rate, padded by ensureBlocks for the economy types.
        addBlockButton.visibleProperty().bind(ratePlanType.isEqualTo(RatePlanType.TIME_OF_USE));
        addBlockButton.managedProperty().bind(ratePlanType.isEqualTo(RatePlanType.TIME_OF_USE));

        // Keeps the rows in timeBlocksContainer matching the blocks list: each added Block gets a
        // new BlockView, a map entry and the dirty listener, each removed Block loses all three,
        // and every such change marks the editor dirty.
        ListChangeListener<? super Block> blocksListener = change -> {
            while (change.next()) {
                if (change.wasAdded()) {

                    change.getAddedSubList().forEach(block -> {
                        BlockView blockView = new BlockView(block);
                        timeBlocksContainer.getChildren().add(blockView);
                        blockViewMap.put(block, blockView);
                        listenToBlock(block);
                        markDirty();
                    });
                }

                else if (change.wasRemoved()) {
                    change.getRemoved().forEach(block -> {
                        timeBlocksContainer.getChildren().remove(blockViewMap.get(block));
                        blockViewMap.remove(block);
                        unlistenToBlock(block);
                        markDirty();
                    });
                }
            }
        };
        blocks.addListener(blocksListener);

        // Fields and properties move together in both directions; the listeners below then push
        // each value into the selected Rate.
        standingChargeField.valueProperty().bindBidirectional(standingCharge);
        baseRateField.valueProperty().bindBidirectional(baseRate);

        // Writes the edited base rate into the selected Rate; with no Rate selected only the chart
        // update runs.
        baseRate.addListener((InvalidationListener) it -> {
            Rate rate = getSelectedRate();
            if (rate != null) {
                LoggingDomain.MODEL.debug("setting base rate rate to " + baseRate.get());
                rate.setBaseRate(baseRate.get());
            }
            updateChart();
        });
        // Added after the write-back listener, so by the time validate runs the selected Rate
        // already holds the new base rate.
        baseRate.addListener(dirtyListener);

        // Same write-back for the standing charge; the chart redraw comes from dirtyListener,
        // registered next.
        standingCharge.addListener((InvalidationListener) it -> {
            Rate rate = getSelectedRate();
            if (rate != null) {
                LoggingDomain.MODEL.debug("setting standing charge on rate to " + standingCharge.get());
                rate.setStandingCharge(standingCharge.get());
            }
        });
        standingCharge.addListener(dirtyListener);

        // The add button is disabled once the list holds 48 or more blocks.
        addBlockButton.disableProperty().bind(Bindings.createBooleanBinding(() -> blocks.size() >= 48, blocks));

        profileClass.addListener((InvalidationListener) it -> updateTitle());
        updateTitle();
        // Any switch of active, from the block rebuild or from unload, asks the host to redraw its
        // chart.
        active.addListener((InvalidationListener) it -> onUpdateChart());

        // if there isn't a rate selected, disable the controls
        topContainer.disableProperty().bind(selectedRateProperty().isNull());

        // Only primary-button clicks on the header toggle expansion; other buttons are ignored.
        header.setOnMouseClicked(evt -> {
            if (evt.getButton() == MouseButton.PRIMARY) {
                setExpanded(!isExpanded());
            }
        });

        // Sets the "expanded" CSS pseudo-class for the starting state; the listener below keeps it
        // current so stylesheets can style the open panel.
        topContainer.pseudoClassStateChanged(PseudoClass.getPseudoClass("expanded"), isExpanded());

        // add a listener to update pseudo class when expanded is changed
        expandedProperty().addListener(it -> {
            topContainer.pseudoClassStateChanged(PseudoClass.getPseudoClass("expanded"), isExpanded());
        });

        // Every selection change reloads the editor from the new Rate. The new selection must be
        // non-null, because loadData reads from it directly.
        selectedRateProperty().addListener((InvalidationListener) it -> {
            loadData();
        });

        // Installing a new chart callback runs it once straight away.
        onUpdateChart.addListener((InvalidationListener) it -> updateChart());

        updateExpandButton();

        expandButton.selectedProperty().addListener((InvalidationListener) it -> updateExpandButton());

        // The tab strip takes no space when there are no rates to show.
        ratesBox.visibleProperty().bind(Bindings.isNotEmpty(ratesBox.getChildren()));
        ratesBox.managedProperty().bind(Bindings.isNotEmpty(ratesBox.getChildren()));

        // Each change in the criteria view replaces the selected Rate's condition list wholesale
        // with the view's current list.
        rateCriteriaView.getConditions().addListener((InvalidationListener) it -> {
            Rate selectedRate = getSelectedRate();
            if (selectedRate != null) {
                selectedRate.getCriteriaConditions().clear();
                selectedRate.getCriteriaConditions().addAll(rateCriteriaView.getConditions());
            }
        });
        // Only a change to dirty is reported; loadData first resets the view's flag to false so
        // that loading conditions does not count as an edit.
        rateCriteriaView.dirtyProperty().addListener((InvalidationListener) it -> {
            if (rateCriteriaView.isDirty()) {
                markDirty("rate criteria / conditions changed");
            }
        });

        // Rate id 0 marks the default tier. Criteria and the remove button are hidden for it,
        // while every other tier shows both.
        BooleanBinding defaultRateBinding = Bindings.createBooleanBinding(() -> {
            Rate selectedRate = getSelectedRate();
            return selectedRate != null && selectedRate.getId() == 0;
        }, selectedRateProperty());
        rateCriteriaView.visibleProperty().bind(defaultRateBinding.not());
        rateCriteriaView.managedProperty().bind(defaultRateBinding.not());

        removeTierButton.visibleProperty().bind(defaultRateBinding.not());
        removeTierButton.managedProperty().bind(defaultRateBinding.not());

        // Mirrors the new Rate's conditions into the view. loadData does the same and runs first,
        // because its listener was added earlier.
        selectedRate.addListener((InvalidationListener) it -> rateCriteriaView.getConditions().setAll(getSelectedRate().getCriteriaConditions()));

    }

    /**
     * Rebuilds one toggle button per rate in a fresh ToggleGroup; selecting a button makes its
     * rate the selected rate. Labels use list position, not id: ids 0, 1, 2 in that order read
     * "Default Tier", "Tier 1", "Tier 2", and after the id 1 rate is removed the id 2 rate reads
     * "Tier 1".
     */
    private void updateRateTabs() {
        ratesBox.getChildren().clear();
        List<Rate> rates = getRates();
        if (rates == null) {
            return;
        }
        ToggleGroup toggleGroup = new ToggleGroup();

        // if the user tries to deselect by selecting the selected one again, revert
        toggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (newToggle == null) {
                toggleGroup.selectToggle(oldToggle);
            }
        });

        for (Rate rate : rates) {
            ToggleButton toggleButton = new ToggleButton();
            if (rate.getId() == 0) {
                toggleButton.setText("Default Tier");
            } else {
                toggleButton.setText("Tier " + getRates().indexOf(rate));
            }
            // The listener is attached before the button may be selected below, so selecting it in
            // this loop already calls setSelectedRate.
            toggleButton.selectedProperty().addListener((InvalidationListener) it -> {
                if (toggleButton.isSelected()) {
                    setSelectedRate(rate);
                    updateChart();
                }
            });
            toggleGroup.getToggles().add(toggleButton);
            ratesBox.getChildren().add(toggleButton);
            if (rate.equals(getSelectedRate())) {
                toggleGroup.selectToggle(toggleButton);
            }
        }
        // When no tab matches the current selection (nothing selected yet, or that Rate was just
        // removed), the first tab is selected, and its listener makes the first rate the selected
        // one.
        if (!toggleGroup.getToggles().isEmpty() && toggleGroup.getSelectedToggle() == null) {
            toggleGroup.selectToggle(toggleGroup.getToggles().getFirst());
        }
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

    public RatePlanLite getRatePlan() {
        return ratePlan.get();
    }

    public ObjectProperty<RatePlanLite> ratePlanProperty() {
        return ratePlan;
    }

    public void setRatePlan(RatePlanLite ratePlan) {
        this.ratePlan.set(ratePlan);
    }

    public ElectricityDistributionRegion getRegion() {
        return region.get();
    }

    public ObjectProperty<ElectricityDistributionRegion> regionProperty() {
        return region;
    }

    public void setRegion(ElectricityDistributionRegion region) {
        this.region.set(region);
    }

    /**
     * Each view action is forwarded to the matching callback of this controller, together with the
     * Rate that is selected at the moment of the click, so those callbacks must be set before the
     * user can use the view. The view is hidden and left out of layout in MANUAL pricing mode.
     */
    private void configureUnitPriceFactorView() {
        unitRatesPriceFactorsView.setShell(shell);
        unitRatesPriceFactorsView.setRatePlansService(ratePlansService);
        unitRatesPriceFactorsView.regionProperty().bind(regionProperty());
        unitRatesPriceFactorsView.setOnAddPriceFactorPack(() -> getOnAddPriceFactorPack().accept(getSelectedRate()));
        unitRatesPriceFactorsView.setOnAddPriceFactor(() -> getOnAddPriceFactor().accept(getSelectedRate()));
        unitRatesPriceFactorsView.setOnClearPriceFactors(() -> getOnClearPriceFactors().accept(getSelectedRate()));
        unitRatesPriceFactorsView.setOnRemovePriceFactor((electricityPriceFactorsView, electricityPriceFactor) -> getOnRemovePriceFactor().accept(
                electricityPriceFactorsView, getSelectedRate(), electricityPriceFactor));
        unitRatesPriceFactorsView.setOnCopyPriceFactors(() -> getOnCopyPriceFactors().accept(getSelectedRate()));
        unitRatesPriceFactorsView.onEditPriceFactorProperty().bind(onEditPriceFactorProperty());
        unitRatesPriceFactorsView.removableCallbackProperty().bind(removableCallbackProperty());
        unitRatesPriceFactorsView.visibleProperty().bind(pricingStrategyModeProperty().isNotEqualTo(PricingStrategyMode.MANUAL));
        unitRatesPriceFactorsView.managedProperty().bind(pricingStrategyModeProperty().isNotEqualTo(PricingStrategyMode.MANUAL));
        unitRatesPriceFactorsView.setPriceFactors(getUnitPriceFactors());
        unitRatesPriceFactorsView.setFilterPredicate(createPriceFactorsFilterPredicate());
    }

    /**
     * Same wiring as the unit-rate view, but with the standing-charge factor list. Both views
     * share the add, clear and copy callbacks, which receive only the Rate, so they cannot tell
     * which view raised them; remove and edit get the view as an argument.
     */
    private void configureStandingChargePriceFactorView() {
        standingChargePriceFactorsView.setShell(shell);
        standingChargePriceFactorsView.setRatePlansService(ratePlansService);
        standingChargePriceFactorsView.regionProperty().bind(regionProperty());
        standingChargePriceFactorsView.setOnAddPriceFactorPack(() -> getOnAddPriceFactorPack().accept(getSelectedRate()));
        standingChargePriceFactorsView.setOnAddPriceFactor(() -> getOnAddPriceFactor().accept(getSelectedRate()));
        standingChargePriceFactorsView.setOnClearPriceFactors(() -> getOnClearPriceFactors().accept(getSelectedRate()));
        standingChargePriceFactorsView.setOnRemovePriceFactor((electricityPriceFactorsView, electricityPriceFactor) -> getOnRemovePriceFactor().accept(
                electricityPriceFactorsView, getSelectedRate(), electricityPriceFactor));
        standingChargePriceFactorsView.setOnCopyPriceFactors(() -> getOnCopyPriceFactors().accept(getSelectedRate()));
        standingChargePriceFactorsView.onEditPriceFactorProperty().bind(onEditPriceFactorProperty());
        standingChargePriceFactorsView.removableCallbackProperty().bind(removableCallbackProperty());
        standingChargePriceFactorsView.visibleProperty().bind(pricingStrategyModeProperty().isNotEqualTo(PricingStrategyMode.MANUAL));
        standingChargePriceFactorsView.managedProperty().bind(pricingStrategyModeProperty().isNotEqualTo(PricingStrategyMode.MANUAL));
        standingChargePriceFactorsView.setPriceFactors(getStandingChargePriceFactors());
        standingChargePriceFactorsView.setFilterPredicate(createPriceFactorsFilterPredicate());
    }

    /**
     * Passes every factor except those of type VAT_FOR_INCLUSIVE_PRICE. For those, the levels are
     * checked in order rate, region, global, and only a factor from the first level that has one
     * passes. Example: no VAT on the rate, region list [regionVat, globalVat], global list
     * [globalVat]. The region copy minus globals is [regionVat], so regionVat passes and globalVat
     * is hidden. If the region list held only globalVat, the copy would be empty and globalVat
     * would pass at the global level.
     */
    private Predicate<ElectricityPriceFactor> createPriceFactorsFilterPredicate() {
        return priceFactor -> {

            // if this price factor is the VAT for inclusive price factor, then we need to determine the default based
            // on which VAT price factor exists in the chain
            if (priceFactor.getFactorType().equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE)) {

                // Reads the selected Rate each time it runs, so the result follows the current
                // tier; a Rate must be selected whenever an inclusive-VAT factor is tested.
                Rate selectedRate = getSelectedRate();
                List<ElectricityPriceFactor> ratePriceFactors = selectedRate.getPriceFactors();
                List<ElectricityPriceFactor> globalPriceFactors = getGlobalPriceFactors();
                List<ElectricityPriceFactor> regionPriceFactors = new ArrayList<>(getRegionPriceFactors());
                // remove the global price factors from the region price factors otherwise you get a DUPLICATE
                regionPriceFactors.removeAll(globalPriceFactors);

                boolean hasRateVAT = ratePriceFactors.stream()
                                                     .anyMatch(pf -> pf.getFactorType()
                                                             .equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE));
                boolean hasGlobalVAT = globalPriceFactors.stream()
                                                         .anyMatch(pf -> pf.getFactorType()
                                                                 .equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE));
                boolean hasRegionVAT = regionPriceFactors.stream()
                                                         .anyMatch(pf -> pf.getFactorType()
                                                                 .equals(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE));

                // if there is a rate VAT, select the inclusive VAT at the rate level
                if (hasRateVAT) {
                    return ratePriceFactors.contains(priceFactor);
                }

                // if there isn't a VAT for the rate and there is one for the region, select the inclusive VAT at the region level
                if (hasRegionVAT) {
                    return regionPriceFactors.contains(priceFactor);
                }

                // otherwise if there is a global VAT, select the inclusive VAT at the global level
                if (hasGlobalVAT) {
                    return globalPriceFactors.contains(priceFactor);

                }

                // No level carries an inclusive VAT factor, so this one is hidden.
                return false;
            }

            // All other factor types are shown without filtering.
            return true;
        };
    }

    public BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> getOnEditPriceFactor() {
        return onEditPriceFactor.get();
    }

    public ObjectProperty<BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor>> onEditPriceFactorProperty() {
        return onEditPriceFactor;
    }

    public void setOnEditPriceFactor(BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> onEditPriceFactor) {
        this.onEditPriceFactor.set(onEditPriceFactor);
    }

    public final java.util.function.Consumer<Rate> getOnClearPriceFactors() {
        return onClearPriceFactors.get();
    }

    public final ObjectProperty<java.util.function.Consumer<Rate>> onClearPriceFactorsProperty() {
        return onClearPriceFactors;
    }

    public final void setOnClearPriceFactors(java.util.function.Consumer<Rate> onClearPriceFactors) {
        this.onClearPriceFactors.set(onClearPriceFactors);
    }

    public final java.util.function.Consumer<Rate> getOnAddPriceFactorPack() {
        return onAddPriceFactorPack.get();
    }

    public final ObjectProperty<java.util.function.Consumer<Rate>> onAddPriceFactorPackProperty() {
        return onAddPriceFactorPack;
    }

    public final void setOnAddPriceFactorPack(java.util.function.Consumer<Rate> onAddPriceFactorPack) {
        this.onAddPriceFactorPack.set(onAddPriceFactorPack);
    }

    public final java.util.function.Consumer<Rate> getOnAddPriceFactor() {
        return onAddPriceFactor.get();
    }

    public final ObjectProperty<java.util.function.Consumer<Rate>> onAddPriceFactorProperty() {
        return onAddPriceFactor;
    }

    public final void setOnAddPriceFactor(java.util.function.Consumer<Rate> onAddPriceFactor) {
        this.onAddPriceFactor.set(onAddPriceFactor);
    }

    public TriConsumer<ElectricityPriceFactorsView, Rate, ElectricityPriceFactor> getOnRemovePriceFactor() {
        return onRemovePriceFactor.get();
    }

    public ObjectProperty<TriConsumer<ElectricityPriceFactorsView, Rate, ElectricityPriceFactor>> onRemovePriceFactorProperty() {
        return onRemovePriceFactor;
    }

    public void setOnRemovePriceFactor(TriConsumer<ElectricityPriceFactorsView, Rate, ElectricityPriceFactor> onRemovePriceFactor) {
        this.onRemovePriceFactor.set(onRemovePriceFactor);
    }

    public Callback<ElectricityPriceFactor, Boolean> getRemovableCallback() {
        return removableCallback.get();
    }

    public ObjectProperty<Callback<ElectricityPriceFactor, Boolean>> removableCallbackProperty() {
        return removableCallback;
    }

    public void setRemovableCallback(
            Callback<ElectricityPriceFactor, Boolean> removableCallback) {
        this.removableCallback.set(removableCallback);
    }

    /**
     * Minus icon while open and plus while closed; a new icon node is created on each change.
     */
    private void updateExpandButton() {
        if (expandButton.isSelected()) {
            expandButton.setGraphic(new FontIcon(CrmIcon.MINUS));
        } else {
            expandButton.setGraphic(new FontIcon(CrmIcon.PLUS));
        }
    }

    /**
     * Falls back to "No Type" while no type is set.
     */
    private void updateRatePlanTypeButton() {
        RatePlanType ratePlanType = getRatePlanType();
        if (ratePlanType != null) {
            typeButton.setText(ratePlanTypeUtil.getDisplayName(ratePlanType));
        } else {
            typeButton.setText("No Type");
        }
    }

    /**
     * Takes innerContainer out of the scene graph entirely rather than hiding it. The listener
     * fires only when expanded actually changes, so adds and removes alternate.
     */
    private void showHideInnerContainer() {
        if (isExpanded()) {
            topContainer.getChildren().add(innerContainer);
        } else {
            topContainer.getChildren().remove(innerContainer);
        }
    }

    public boolean isValid() {
        return valid.get();
    }

    public BooleanProperty validProperty() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid.set(valid);
    }

    /**
     * Optional; receives the full result after every validate call.
     */
    public void setOnValidation(java.util.function.Consumer<RatePlanValidationUtil.ValidationResult> onValidation) {
        this.onValidation = onValidation;
    }

    /**
     * Runs the validation utility on the selected Rate and the profile class, shows its message
     * under the editor, stores the outcome in valid and reports it to onValidation if one is set.
     * It runs on every type change, every firing of dirtyListener and every block widget edit.
     */
    private void validate() {
        RatePlanValidationUtil.ValidationResult validationResult = ratePlanValidationUtil.validate(getSelectedRate(), getProfileClass());
        LoggingDomain.VIEW.debug(validationResult.toString());
        validationMessageLabel.setText(validationResult.getMessage());
        valid.set(validationResult.isValid());
        if (onValidation != null) {
            onValidation.accept(validationResult);
        }

    }

    /**
     * Runs the host's chart callback when one is set; otherwise does nothing.
     */
    private void updateChart() {
        if (onUpdateChart.get() != null) {
            onUpdateChart.get().run();
        }
    }

    /**
     * Any change to a block's rate, start time or end time runs dirtyListener through the weak
     * wrapper.
     */
    private void listenToBlock(Block block) {
        block.rateProperty().addListener(weakDirtyListener);
        block.startTimeProperty().addListener(weakDirtyListener);
        block.endTimeProperty().addListener(weakDirtyListener);
    }

    /**
     * Removal works because the same weak wrapper instance is used as in listenToBlock.
     */
    private void unlistenToBlock(Block block) {
        block.rateProperty().removeListener(weakDirtyListener);
        block.startTimeProperty().removeListener(weakDirtyListener);
        block.endTimeProperty().removeListener(weakDirtyListener);
    }


    private RatePlanType getRatePlanType() {
        return ratePlanType.get();
    }

    private void setRatePlanType(RatePlanType ratePlanType) {
        this.ratePlanType.set(ratePlanType);
    }

    public boolean isExpanded() {
        return expanded.get();
    }

    public BooleanProperty expandedProperty() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded.set(expanded);
    }

    /**
     * The runnable given here is what updateChart and the onUpdateChart handler call.
     */
    public void setOnUpdateChart(Runnable onSave) {
        this.onUpdateChart.set(onSave);
    }

    @FXML
    public void onUpdateChart() {
        updateChart();
    }

    /**
     * Shows the profile class id as the panel title; profileClass must not be null.
     */
    private void updateTitle() {
        profileClassLabel.setText(getProfileClass().getId());
    }

    public final List<Rate> getRates() {
        return rates;
    }

    /**
     * Replaces the rates list and tries to stay on the tier the user was on, matched by id.
     * Example: the old selection had id 2 and the new list has ids 0, 1, 2. updateRateTabs first
     * selects the first tab when the old object matches none, then the id lookup selects the id 2
     * rate. With nothing selected the id stays -1, and the first rate is chosen unless one has
     * that id. The list must be non-null and non-empty, because getFirst throws on an empty list.
     */
    public final void setRatesList(List<Rate> rates) {
        this.rates = rates;
        int id = -1;
        Rate rate = getSelectedRate();
        if (rate != null) {
            id = rate.getId();
        }
        updateRateTabs();
        int finalId = id;

        // try to select the rate with the same id as the old rate, otherwise select the first
        Optional<Rate> rateWithSameId = getRates().stream()
                                                  .filter(r -> r.getId() == finalId)
                                                  .findFirst();
        if (rateWithSameId.isPresent()) {
            setSelectedRate(rateWithSameId.get());
        } else {
            setSelectedRate(rates.getFirst());
        }
    }

    public final ObjectProperty<Rate> selectedRateProperty() {
        return selectedRate;
    }

    public final void setSelectedRate(Rate selectedRate) {
        this.selectedRate.set(selectedRate);
    }

    public final Rate getSelectedRate() {
        return selectedRate.get();
    }

    @FXML
    private void onAddTimeOfUseBlock() {
        // Appends one block to the selected Rate through createBlock.
        createBlock();
    }

    public void setOnDuplicate(java.util.function.Consumer<ProfileClass> onDuplicate) {
        this.onDuplicate = onDuplicate;
    }

    @FXML
    private void onDuplicateRates() {
        // Hands the profile class to the duplicate callback; nothing happens when none is set.
        if (onDuplicate != null) {
            onDuplicate.accept(getProfileClass());
        }
    }

    public ProfileClass getProfileClass() {
        return profileClass.get();
    }

    public ObjectProperty<ProfileClass> profileClassProperty() {
        return profileClass;
    }

    public void setProfileClass(ProfileClass profileClass) {
        this.profileClass.set(profileClass);
    }

    /**
     * Copies the selected Rate into the editor properties under the LOADING state, replacing null
     * numbers with 0.0, and then rebuilds the blocks. Setting the properties can fire the
     * write-back listeners, so a null in the Rate may become 0.0 there too. The finally block
     * restores READY even if reading the Rate throws, and the chart is redrawn only after READY is
     * set.
     */
    private void loadData() {
        setState(ControllerBase.State.LOADING);
        rateCriteriaView.setDirty(false);

        try {
            Rate rate = getSelectedRate();
            rateCriteriaView.getConditions().setAll(rate.getCriteriaConditions());
            setRatePlanType(rate.getRatePlanType());

            if (rate.getStandingCharge() != null) {
                standingCharge.set(rate.getStandingCharge());
            } else {
                standingCharge.set(0.0);
            }
            if (rate.getBaseRate() != null) {
                baseRate.set(rate.getBaseRate());
            } else {
                baseRate.set(0.0);
            }
            if (rate.getEffectiveBaseRate() != null) {
                effectiveBaseRate.set(rate.getEffectiveBaseRate());
            } else {
                effectiveBaseRate.set(0.0);
            }
            if (rate.getEffectiveStandingCharge() != null) {
                effectiveStandingCharge.set(rate.getEffectiveStandingCharge());
            } else {
                effectiveStandingCharge.set(0.0);
            }

            createObservableBlocksForModelRateBlocks();
        } finally {
            setState(ControllerBase.State.READY);
        }

        // Setup chart
        updateChart();
    }

    /**
     * Discards the current Block wrappers and rebuilds them from the selected Rate's RateBlocks.
     * Economy seven is padded to at least one block and economy ten to at least three, and the
     * blank RateBlocks are added to the Rate itself; other types take the list as it is. The model
     * list is then sorted by start time in place, so the Rate's own block order changes too.
     */
    private void createObservableBlocksForModelRateBlocks() {
        // add the observable blocks
        blocks.forEach(this::unlistenToBlock);
        // Clearing fires the removal branch of the list listener, which drops every row and map
        // entry.
        blocks.clear();
        Rate rate = getSelectedRate();
        List<RateBlock> rateBlocks = rate.getRateBlocks();
        // if the rate has a fixed block size, create some blocks
        switch (rate.getRatePlanType()) {
            case ECONOMY_SEVEN : {
                ensureBlocks(rateBlocks, 1);
                break;
            }
            case ECONOMY_TEN : {
                ensureBlocks(rateBlocks, 3);
                break;
            }
        }

        rateBlocks.sort(Comparator.comparing(RateBlock::getStartTime));
        rateBlocks.forEach(modelBlock -> {
            Block block = new Block(modelBlock);
            listenToBlock(block);
            blocks.add(block);
        });
        // Setting active to true runs the active listener, and so the host chart callback,
        // whenever it was false before.
        active.set(true);
    }

    // pads the list with empty rate blocks until it holds at least count entries
    private void ensureBlocks(List<RateBlock> blocks, int count) {
        // Adds only the shortfall: a list of 1 with count 3 gets 2 new RateBlocks, and a list
        // already at or above count is left untouched.
        int s = blocks.size();
        if (s < count) {
            for(int i = 0; i < Math.max(0, count - s); i++) {
                blocks.add(new RateBlock());
            }
        }
    }

    /**
     * Appends a new RateBlock to the selected Rate and a Block for it to blocks; the list listener
     * then builds its row, attaches the dirty listener and marks the editor dirty. When blocks
     * exist, the new one takes the times of the TimeBlock that
     * SettlementPeriodTimeBlocks.getMatchingStartBlock returns for the last block's end time, and
     * copies that block's first rate, or 0 if it has none.
     */
    private void createBlock() {

        Rate rate = getSelectedRate();

        RateBlock newRateBlock = new RateBlock();
        if (!rate.getRateBlocks().isEmpty()) {
            RateBlock lastBlock = rate.getRateBlocks().get(rate.getRateBlocks().size() - 1);
            TimeBlock matchingStartBlock = SettlementPeriodTimeBlocks.getMatchingStartBlock(lastBlock.getEndTime());
            newRateBlock.setStartTime(matchingStartBlock.getStartTime());
            newRateBlock.setEndTime(matchingStartBlock.getEndTime());
            if (!lastBlock.getRates().isEmpty()) {
                newRateBlock.getRates().add(lastBlock.getRates().getFirst());
            } else {
                newRateBlock.getRates().add(0d);
            }
            LoggingDomain.MODEL.debug("adding a new block with start time " + newRateBlock.getStartTime() + " and end time " + newRateBlock.getEndTime() + ", rate = " + newRateBlock.getRates().getFirst());
        } else {
            // With no blocks yet, the new block starts at midnight and ends at 04:00 for flat
            // rate, time of use and economy ten, or at 07:00 for economy seven; other types get no
            // end time here.
            newRateBlock.setStartTime(LocalTime.MIN);
            switch (getRatePlanType()) {
                case FLAT_RATE, TIME_OF_USE, ECONOMY_TEN : {
                    LoggingDomain.MODEL.debug("adding a default block with start time MIN and duration of four hours");
                    newRateBlock.setEndTime(LocalTime.MIN.plusHours(4));
                    break;
                }
                case ECONOMY_SEVEN : {
                    LoggingDomain.MODEL.debug("adding a default block with start time MIN and duration of seven hours");
                    newRateBlock.setEndTime(LocalTime.MIN.plusHours(7));
                    break;
                }
            }
            newRateBlock.getRates().add(0d);
        }
        // Model first, then the wrapper, so the row built by the list listener already belongs to
        // a block stored on the Rate.
        rate.getRateBlocks().add(newRateBlock);

        LoggingDomain.MODEL.debug("rate now has " + rate.getRateBlocks().size() + " blocks");

        Block block = new Block(newRateBlock);
        blocks.add(block);
    }

    /**
     * Sets active to false, which runs the host chart callback through the active listener; the
     * Rate and its blocks are left as they are.
     */
    public void unload() {
        active.set(false);
    }

    /**
     * The new tier id is one more than the highest existing id, or 0 (the default tier) when the
     * list is empty; ids 0, 1, 3 give 4. The Rate goes into the shared list, the tabs are rebuilt,
     * and selecting the new Rate loads it into the editor.
     */
    @FXML private void onAddTier() {
        getRates().stream()
                  .map(Rate::getId)
                  .max(Integer::compare)
                  .ifPresentOrElse(max -> {
                      Rate rate = new Rate();
                      rate.setId(max + 1);
                      getRates().add(rate);
                      updateRateTabs();
                      setSelectedRate(rate);
                  },
                                   () -> {
                                       Rate rate = new Rate();
                                       rate.setId(0);
                                       getRates().add(rate);
                                       updateRateTabs();
                                       setSelectedRate(rate);
                                   });
        markDirty("tier (rate) added to profile class");
    }

    /**
     * Removes the selected Rate only if the dialog closes with OK or YES. Rebuilding the tabs then
     * finds no tab for the removed Rate and selects the first remaining one, which becomes the
     * selected Rate; with no rates left the removed Rate stays selected.
     */
    @FXML private void onRemoveTier() {
        shell.showConfirmation("Remove Tier", "Are you sure you want to remove this tier?")
             .onClose(buttonType -> {
                 if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                     getRates().remove(getSelectedRate());
                     markDirty("tier (rate) removed from profile class");
                     updateRateTabs();
                 }
             });


    }
    @FXML private void onCopyTier() {
        // Passes the selected Rate to the copy-tier callback, which must be set before this
        // handler can run.
        getOnCopyTier().accept(getSelectedRate());
    }

    public boolean isActive() {
        // Reads the check box, which the bidirectional binding keeps equal to the active property.
        return activeCheckBox.isSelected();
    }

    /**
     * Flat rate, time of use and economy seven return the edited base rate. Economy ten returns
     * the first block's rate instead, or empty when there are no blocks. Any other type gives
     * empty.
     */
    public Optional<Double> getBaseRate() {
        switch (getRatePlanType()) {
            case FLAT_RATE :
            case TIME_OF_USE :
            case ECONOMY_SEVEN : {
                return Optional.ofNullable(baseRate.get());
            }
            case ECONOMY_TEN : {
                if (!blocks.isEmpty()) {
                    return Optional.of(blocks.getFirst().getRate());
                }
                break;
            }
        }
        return Optional.empty();
    }

    public ObservableList<Block> getBlocks() {
        return blocks;
    }

    public ObservableList<ElectricityPriceFactor> getUnitPriceFactors() {
        return unitPriceFactors;
    }

    public ObservableList<ElectricityPriceFactor> getStandingChargePriceFactors() {
        return standingChargePriceFactors;
    }

    public ObservableList<ElectricityPriceFactor> getGlobalPriceFactors() {
        return globalPriceFactors;
    }

    public ObservableList<ElectricityPriceFactor> getRegionPriceFactors() {
        return regionPriceFactors;
    }

    /**
     * Returns a new two-element array on each call, with the unit-rate view first.
     */
    public ElectricityPriceFactorsView[] getPriceFactorViews() {
        return new ElectricityPriceFactorsView[] {
                unitRatesPriceFactorsView, standingChargePriceFactorsView
        };
    }

    public java.util.function.Consumer<Rate> getOnCopyTier() {
        return onCopyTier.get();
    }

    public ObjectProperty<java.util.function.Consumer<Rate>> onCopyTierProperty() {
        return onCopyTier;
    }

    public void setOnCopyTier(java.util.function.Consumer<Rate> onCopyTier) {
        this.onCopyTier.set(onCopyTier);
    }

    public java.util.function.Consumer<Rate> getOnCopyPriceFactors() {
        return onCopyPriceFactors.get();
    }

    public ObjectProperty<java.util.function.Consumer<Rate>> onCopyPriceFactorsProperty() {
        return onCopyPriceFactors;
    }

    public void setOnCopyPriceFactors(java.util.function.Consumer<Rate> onCopyPriceFactors) {
        this.onCopyPriceFactors.set(onCopyPriceFactors);
    }

    /**
     * One editable row per Block: a rate field and start and end time choosers bound both ways to
     * the Block, an effective-rate display and a remove button, laid out in a two-row grid.
     */
    private class BlockView extends GridPane {

        public BlockView(Block block) {

            Objects.requireNonNull(block);

            getStyleClass().add("profile-class-title-row");
            // Which rows can be edited depends on the type. Flat rate locks every row, economy
            // seven all but the first, and economy ten all but the first three; with four blocks,
            // indices 0 to 2 stay editable and 3 is locked. Time of use and any other type lock
            // none. The binding depends only on ratePlanType, so the index is read again only when
            // the type changes.
            disableProperty().bind(Bindings.createBooleanBinding(() -> {
                Boolean b;
                switch (getRatePlanType()) {
                    case FLAT_RATE : {
                        b = true;
                        break;
                    }
                    case ECONOMY_SEVEN : {
                        b = getBlocks().indexOf(block) > 0;
                        break;
                    }
                    case ECONOMY_TEN : {
                        b = getBlocks().indexOf(block) > 2;
                        break;
                    }
                    default : {
                        b = false;
                        break;
                    }
                }
                return b;
            }, ratePlanType));

            // Row 0 holds the titles and separators across four columns. Row 1 holds the inputs in
            // columns 0 and 1, and the effective rate with the remove button in columns 2 and 3.
            Label title = new Label("Block");
            title.getStyleClass().add("band-title");
            add(title, 0, 0);
            Separator separator = new Separator(Orientation.HORIZONTAL);
            setHgrow(separator, Priority.ALWAYS);
            add(separator, 1, 0);

            Label effectiveTitle = new Label("EFFECTIVE RATE");
            effectiveTitle.getStyleClass().add("band-title-green");
            add(effectiveTitle, 2, 0);
            Separator effectiveSeparator = new Separator(Orientation.HORIZONTAL);
            effectiveSeparator.setMinWidth(85);
            add(effectiveSeparator, 3, 0);

            PenceNumberTextField rateField = new PenceNumberTextField();
            rateField.setMinWidth(Region.USE_PREF_SIZE);
            rateField.getStyleClass().add("rate-field");
            Label unitLabel = new Label("per kWH");
            unitLabel.setMinWidth(Region.USE_PREF_SIZE);
            unitLabel.getStyleClass().add("unit-label");
            Label betweenLabel = new Label("between");
            betweenLabel.setMinWidth(Region.USE_PREF_SIZE);
            betweenLabel.getStyleClass().add("between-label");
            TimeBlockChooser startTimeSlot = new TimeBlockChooser();
            startTimeSlot.setMinWidth(Region.USE_PREF_SIZE);
            startTimeSlot.setMode(TimeBlockChooser.Mode.SHOW_START_TIME);
            TimeBlockChooser endTimeSlot = new TimeBlockChooser();
            endTimeSlot.setMinWidth(Region.USE_PREF_SIZE);
            endTimeSlot.setMode(TimeBlockChooser.Mode.SHOW_END_TIME);
            Label andLabel = new Label("and");
            andLabel.setMinWidth(Region.USE_PREF_SIZE);
            andLabel.getStyleClass().add("and-label");

            HBox leftBox = new HBox(
                    rateField,
                    unitLabel,
                    betweenLabel,
                    startTimeSlot,
                    andLabel,
                    endTimeSlot
            );
            leftBox.getStyleClass().add("wholesale-base-rate-box");

            add(leftBox, 0, 1);
            GridPane.setColumnSpan(leftBox, 2);

            Label effectiveRateValueLabel = new Label(Double.toString(block.getEffectiveRate()));
            // Shows "---" while dirty. The binding depends only on dirtyProperty, so the block's
            // effective rate is read again only when the dirty flag changes.
            effectiveRateValueLabel.textProperty().bind(Bindings.createStringBinding(() -> isDirty() ? "---" : Double.toString(block.getEffectiveRate()), dirtyProperty()));
            effectiveRateValueLabel.getStyleClass().add("effective-rate-value-label");
            Label effectiveRateUnitLabel = new Label("p/KWH");
            effectiveRateUnitLabel.getStyleClass().add("effective-rate-unit-label");

            DeleteButton removeButton = new DeleteButton(SmallIconButton.Type.WHITE);
            // Removes the wrapper first, so the list listener drops the row and the listeners,
            // then removes the RateBlock from the selected Rate so the model matches.
            removeButton.setOnAction(evt -> {
                getBlocks().remove(block);
                getSelectedRate().getRateBlocks().remove(block.getRateBlock());
            });

            HBox rightBox = new HBox(effectiveRateValueLabel, effectiveRateUnitLabel);
            rightBox.getStyleClass().add("effective-rate-box");
            HBox.setHgrow(rightBox, Priority.ALWAYS);

            HBox rightBoxWrapper = new HBox(rightBox, removeButton);
            rightBoxWrapper.setAlignment(Pos.CENTER_LEFT);
            rightBoxWrapper.setSpacing(10);

            add(rightBoxWrapper, 2, 1);
            GridPane.setColumnSpan(rightBoxWrapper, 2);

            // bind widget values to observable block properties
            startTimeSlot.valueProperty().bindBidirectional(block.startTimeProperty());
            endTimeSlot.valueProperty().bindBidirectional(block.endTimeProperty());
            rateField.valueProperty().bindBidirectional(block.rateProperty());

            // Widget edits revalidate directly; the Block property changes they cause also reach
            // dirtyListener, which validates again.
            InvalidationListener validationListener = it -> validate();
            startTimeSlot.valueProperty().addListener(validationListener);
            endTimeSlot.valueProperty().addListener(validationListener);
            rateField.valueProperty().addListener(validationListener);

        }
    }
}
