/*
 * Manages the distribution regions of an electricity regions rate plan session. The keys of the
 * model's region-plans map are mirrored into an observable list, which a selector shows sorted by
 * area name. From there the user can add, delete and copy region plans and toggle payment methods
 * per region. Each edit writes to the session's model object, then refreshes the list and marks
 * the session dirty. Per-region progress widgets are built when the selector asks for a region's
 * custom node and are kept in maps keyed by region. Putting a value into the progress map, or
 * changing the region list, redraws progress for every region in the model.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.crmshell.view.ProgressCircle;
import uk.co.pelmedor.desktop.crmshell.view.RichItemSelectorView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.ProgressValue;
import uk.co.pelmedor.desktop.ui.module.product.util.CopyUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.ElectricityRegionsUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PaymentMethodUtil;

@Singleton
public class ElectricityDistributionRegionsController
        extends SessionController<ElectricityRegionsRatePlans, ElectricityRegionsRatePlansSession> {

    @FXML
    private RichItemSelectorView<ElectricityDistributionRegion> regionsSelectionView;
    @FXML
    private Label regionsHintLabel;

    @Inject
    private ElectricityRegionsUtil electricityRegionsUtil;

    @Inject
    private CopyUtil copyUtil;

    /**
     * Unsorted source list of the regions shown. Within this class it is filled by
     * updateRegionsList and by the remove-then-add in copyRatePlan.
     */
    private final ObservableList<ElectricityDistributionRegion> regions =
            FXCollections.observableArrayList();

    /**
     * Live view of regions ordered by area name. The selector's items are content-bound to this,
     * so the selector always shows regions alphabetically.
     */
    private final SortedList<ElectricityDistributionRegion> sortedRegions = new SortedList<>(regions,
            Comparator.comparing(ElectricityDistributionRegion::getAreaName));

    /**
     * Together with the two label maps, holds the widgets from the most recent createCustomNode
     * call for each region. A later call for the same region replaces the entries, so updates go
     * to the newest node.
     */
    private final Map<ElectricityDistributionRegion, ProgressCircle> progressCircleMap = new HashMap<>();

    private final Map<ElectricityDistributionRegion, Label> progressTitleMap = new HashMap<>();

    private final Map<ElectricityDistributionRegion, Label> progressSubtitleMap = new HashMap<>();

    /**
     * Filled from outside through getProgressValueMap. Any put or remove invalidates the map, and
     * that redraws progress for all regions.
     */
    private final ObservableMap<ElectricityDistributionRegion, ProgressValue> progressValueMap =
            FXCollections.observableHashMap();

    private final ObjectProperty<ElectricityDistributionRegion> selectedRegion = new SimpleObjectProperty<>(this,
            "selectedRegion");

    /**
     * Optional callback run once after a copy to one or more regions completes; null means nothing
     * is run.
     */
    private Runnable onReload;

    public void initialize(URL location, ResourceBundle resources) {
        // The hint is shown, and takes layout space, only while the selector has no items; the
        // selector itself is shown only when it has some.
        regionsHintLabel.visibleProperty().bind(Bindings.isEmpty(regionsSelectionView.getItems()));
        regionsHintLabel.managedProperty().bind(Bindings.isEmpty(regionsSelectionView.getItems()));
        regionsSelectionView.visibleProperty().bind(Bindings.isNotEmpty(regionsSelectionView.getItems()));
        regionsSelectionView.managedProperty().bind(Bindings.isNotEmpty(regionsSelectionView.getItems()));
        // The selector's items copy sortedRegions and follow its changes, so code elsewhere in
        // this class edits regions rather than the selector's items.
        Bindings.bindContent(regionsSelectionView.getItems(), sortedRegions);
        regionsSelectionView.selectedItemProperty().bindBidirectional(selectedRegionProperty());
        regionsSelectionView.getActions().addAll(RichItemSelectorView.Action.COPY, RichItemSelectorView.Action.DELETE);
        regionsSelectionView.setTextSupplier(region -> region.getAreaName());
        regionsSelectionView.setCustomNodeSupplier(region -> createCustomNode(region));
        regionsSelectionView.setOnCopy(region -> copyRatePlan(region));
        // Deleting removes the region's plan from the model first, so the list rebuilt from the
        // model's keys no longer contains it.
        regionsSelectionView.setOnDelete(region -> {
            getSession().getModelObject().getRegionPlans().remove(region);
            updateRegionsList();
            getSession().markDirty("region removed");
        });
        // Both listeners call the full refresh, which walks the model's keys rather than the
        // regions list.
        progressValueMap.addListener((InvalidationListener) observable -> updateProgress());
        regions.addListener((InvalidationListener) observable -> updateProgress());
    }

    private void copyRatePlan(ElectricityDistributionRegion fromRegion) {
        // The exclude list starts as every region, drops those already in the plan, then adds the
        // source. Example: with regions A, B, C, D and plans for A, B and C, copying from A gives
        // exclude = [D, A].
        List<ElectricityDistributionRegion> exclude = Lists.newArrayList(ElectricityDistributionRegions.ALL_REGIONS);
        exclude.removeAll(getRegions());
        exclude.add(fromRegion);
        // More than two regions means at least two possible destinations besides the source, hence
        // the plural title. With exactly two regions there is one.
        String title = getRegions().size() > 2 ? "Select Destination Regions" : "Select Destination Region";
        shell.showElectricityDistributionRegions(title, exclude, (selectedRegions) -> {
            // A null result is taken as no choice made: nothing is copied, reloaded or marked
            // dirty.
            if (selectedRegions != null) {
                selectedRegions.forEach(selectedRegion -> copyRatePlan(fromRegion, selectedRegion));
                if (onReload != null) {
                    onReload.run();
                }
                getSession().markDirty("rate plan copied");
            }
        });
    }

    /**
     * Stores a copy of the source region's details under the destination, replacing any details
     * the destination already had.
     */
    private void copyRatePlan(ElectricityDistributionRegion fromRegion, ElectricityDistributionRegion toRegion) {
        ElectricityRegionsRatePlansSession session = getSession();
        ElectricityRegionsRatePlans ratePlans = session.getModelObject();
        Map<ElectricityDistributionRegion, ElectricityRatePlanDetails> regionPlans = ratePlans.getRegionPlans();
        regionPlans.put(toRegion, copyUtil.copy(regionPlans.get(fromRegion)));
        ElectricityDistributionRegion selectedItem = regionsSelectionView.getSelectedItem();
        // Removing and re-adding fires list changes, which update the sorted list and selector and
        // trigger a progress refresh. The selection captured above is re-applied afterwards in
        // case removing toRegion, which may be the selected one, changed it.
        regions.remove(toRegion);
        regions.add(toRegion);
        if (selectedItem != null) {
            regionsSelectionView.setSelectedItem(selectedItem);
        }
    }

    /**
     * Iterates the model's keys, so a region present in the model but without a built node or
     * progress value is skipped by the guards below.
     */
    private void updateProgress() {
        getSession().getModelObject().getRegionPlans().keySet().forEach(this::updateProgress);
    }

    /**
     * Does nothing until both a ProgressValue for the region and its widgets from createCustomNode
     * exist.
     */
    private void updateProgress(ElectricityDistributionRegion region) {
        ProgressValue progressValue = progressValueMap.get(region);
        if (progressValue != null) {
            ProgressCircle progressCircle = progressCircleMap.get(region);
            Label progressTitleLabel = progressTitleMap.get(region);
            Label progressSubtitleLabel = progressSubtitleMap.get(region);
            if (progressCircle != null) {
                progressCircle.setMax(progressValue.total);
                progressCircle.setValue(progressValue.complete);
                // Example: total 2 and complete 2 gives "Rates complete", while 1 of 2 gives
                // "Rates incomplete" with subtitle "1 / 2 profiles completed.". Zero of zero also
                // counts as complete.
                if (progressValue.total == progressValue.complete) {
                    progressTitleLabel.setText("Rates complete");
                } else {
                    progressTitleLabel.setText("Rates incomplete");
                }
                progressSubtitleLabel.setText(progressValue.complete + " / " + progressValue.total + " profiles completed.");
            }
        }
    }

    /**
     * Returns the live map itself; callers put ProgressValue entries here to drive the circles and
     * labels.
     */
    public ObservableMap<ElectricityDistributionRegion, ProgressValue> getProgressValueMap() {
        return progressValueMap;
    }

    /**
     * Builds the per-region node: progress circle, status labels and a payment-method menu. The
     * widgets are registered in the maps so later progress updates can reach them.
     */
    private Node createCustomNode(ElectricityDistributionRegion region){
        ProgressCircle progressCircle = new ProgressCircle();
        progressCircle.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        progressCircleMap.put(region, progressCircle);

        Label progressTitleLabel = new Label("Rates incomplete");
        progressTitleLabel.getStyleClass().add("progress-status-label");
        progressTitleMap.put(region, progressTitleLabel);

        // Placeholder text, overwritten by updateProgress at the end of this method if a
        // ProgressValue for the region already exists.
        Label progressSubtitleLabel = new Label("0 / 2 profiles completed");
        progressSubtitleLabel.getStyleClass().add("progress-detail-label");
        progressSubtitleMap.put(region, progressSubtitleLabel);

        VBox statusBox = new VBox(progressTitleLabel, progressSubtitleLabel);
        statusBox.getStyleClass().add("progress-status-box");
        statusBox.setAlignment(Pos.CENTER_LEFT);
        statusBox.setMinWidth(Double.NEGATIVE_INFINITY);

        MenuButton menuButton = new MenuButton();
        menuButton.setMaxHeight(Double.MAX_VALUE);
        menuButton.getStyleClass().add("first-action");

        PaymentMethodUtil util = new PaymentMethodUtil();
        for(var method: PaymentMethod.values()) {
            CheckMenuItem item = new CheckMenuItem(util.getDisplayName(method));
            // The session is captured when the node is built, so the handler edits that session's
            // model even if a different session is active later.
            ElectricityRegionsRatePlansSession session = getSession();
            item.setOnAction(evt -> {
                session.markDirty("payment method changed");
                ElectricityRatePlanDetails details = session.getModelObject().getRegionPlans().get(region);
                // The payment-method list is created on first use, so a plan with a null list can
                // still be toggled.
                if(details.getPaymentMethods() == null) {
                    details.setPaymentMethods(Lists.newArrayList());
                }

                if(item.isSelected()) {
                    details.getPaymentMethods().add(method);
                } else {
                    details.getPaymentMethods().remove(method);
                }

                updateButtonText(menuButton, region);

            });

            updateButtonText(menuButton, region);

            menuButton.getItems().add(item);

            // The check state is synced from the model after the item is added. setSelected does
            // not fire onAction, so this initial sync neither edits the model nor marks the
            // session dirty.
            ElectricityRatePlanDetails details = session.getModelObject().getRegionPlans().get(region);
            if (details != null && details.getPaymentMethods()!=null && details.getPaymentMethods().contains(method)) {
                item.setSelected(true);
            }
        }

        HBox hBox = new HBox(progressCircle, statusBox, menuButton);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.getStyleClass().add("region-info-box");
        hBox.setMinWidth(Double.NEGATIVE_INFINITY);

        // progress details are only shown when the selector is wide enough
        progressCircle.visibleProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        progressCircle.managedProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        statusBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        statusBox.managedProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        // Fills the fresh widgets right away if progress for this region was already reported
        // before the node existed.
        updateProgress(region);
        return hBox;
    }

    /**
     * Only the two monthly methods affect the text. Example: a list holding just
     * MONTHLY_DIRECT_DEBIT gives "MONTHLY DD", and a non-empty list holding neither monthly method
     * gives "NO PAYMENT METHODS".
     */
    private void updateButtonText(MenuButton menuButton, ElectricityDistributionRegion region) {
        ElectricityRegionsRatePlansSession session = getSession();

        ElectricityRatePlanDetails details = session.getModelObject().getRegionPlans().get(region);
        if (details != null && details.getPaymentMethods() != null && !details.getPaymentMethods().isEmpty()) {
            if(details.getPaymentMethods().contains(PaymentMethod.MONTHLY_DIRECT_DEBIT) && details.getPaymentMethods().contains(PaymentMethod.MONTHLY_NON_DIRECT_DEBIT)){
                menuButton.setText("MONTHLY DD + NON DD");
            } else if (details.getPaymentMethods().contains(PaymentMethod.MONTHLY_DIRECT_DEBIT)){
                menuButton.setText("MONTHLY DD");
            } else if(details.getPaymentMethods().contains(PaymentMethod.MONTHLY_NON_DIRECT_DEBIT)){
                menuButton.setText("MONTHLY NON DD");
            } else {
                menuButton.setText("NO PAYMENT METHODS");
            }
        } else {
            menuButton.setText("NO PAYMENT METHODS");
        }
    }

    /**
     * Rebuilds the regions list from the model's keys and keeps the selection when the selected
     * region survives. Otherwise it selects the alphabetically first region, or nothing when the
     * model is empty.
     */
    private void updateRegionsList() {
        ElectricityRegionsRatePlansSession session = getSession();
        ElectricityRegionsRatePlans modelObject = session.getModelObject();
        if (modelObject.getRegionPlans() == null || modelObject.getRegionPlans().keySet().isEmpty()) {
            regions.clear();
            setSelectedRegion(null);
        } else {
            ElectricityDistributionRegion selectedRegion = regionsSelectionView.getSelectedItem();
            regions.setAll(modelObject.getRegionPlans().keySet());
            if (regionsSelectionView.getItems().contains(selectedRegion)) {
                regionsSelectionView.setSelectedItem(selectedRegion);
            } else {
                // The else branch guarantees at least one key, so the sorted list is non-empty
                // here.
                setSelectedRegion(sortedRegions.getFirst());
            }
        }
    }

    /**
     * Left empty; the regions list is rebuilt only by the add and delete handlers in this class.
     */
    @Override
    protected void loadData(ElectricityRegionsRatePlans modelObject) {

    }

    public final ObservableList<ElectricityDistributionRegion> getRegions() {
        return regions;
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


    @FXML
    private void onAddRegions() {
        ElectricityRegionsRatePlansSession session = getSession();
        ElectricityRegionsRatePlans ratePlans = session.getModelObject();
        Map<ElectricityDistributionRegion, ElectricityRatePlanDetails> regionPlans = ratePlans.getRegionPlans();
        // When every known region already has a plan, nothing is left to add, so a warning is
        // shown instead of the chooser.
        if (getSession().getModelObject().getRegionPlans().values().size() == ElectricityDistributionRegions.ALL_REGIONS.length) {
            shell.showWarning("Add Region", "There are no more regions available for adding.");
        } else {
            shell.showElectricityDistributionRegions(regionPlans.keySet(), (selectedRegions) -> {
                if (selectedRegions != null) {
                    for (ElectricityDistributionRegion region : selectedRegions) {
                        // Each chosen region starts with empty details. initRates then runs over
                        // the whole rate plan before the list is refreshed.
                        regionPlans.put(region, new ElectricityRatePlanDetails());
                    }
                    electricityRegionsUtil.initRates(ratePlans);
                    updateRegionsList();
                    session.markDirty("regions added");
                }
            });
        }
    }

    /**
     * Replaces any earlier callback, since only one is kept.
     */
    public void setOnReload(Runnable onReload) {
        this.onReload = onReload;
    }
}
