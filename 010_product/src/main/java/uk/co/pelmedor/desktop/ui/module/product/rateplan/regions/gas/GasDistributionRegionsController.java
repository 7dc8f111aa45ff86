/*
 * Keeps the list of gas distribution regions in a regions rate plan and lets the user add, copy
 * and delete regions and choose payment methods per region. The model's region plan map is the
 * source: updateRegionsList copies its keys into regions, which is sorted by area name and
 * content-bound to the selector view, whose selection is bound both ways to selectedRegion. Each
 * row gets a custom node with a progress circle, status labels and a payment method menu; circle
 * and label are cached per region so values put into the public progress map can be shown. Each
 * edit to the model marks the session dirty.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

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
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegions;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.crmshell.view.ProgressCircle;
import uk.co.pelmedor.desktop.crmshell.view.RichItemSelectorView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.ProgressValue;
import uk.co.pelmedor.desktop.ui.module.product.util.CopyUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PaymentMethodUtil;

@Singleton
public class GasDistributionRegionsController extends SessionController<GasRegionsRatePlans, GasRegionsRatePlansSession> {

    @FXML
    private RichItemSelectorView<GasDistributionRegion> regionsSelectionView;

    @FXML
    private Label regionsHintLabel;

    @Inject
    private CopyUtil copyUtil;

    /**
     * Mirrors the keys of the model's region plan map; any change to it refreshes the progress of
     * all rows through the listener in initialize.
     */
    private final ObservableList<GasDistributionRegion> regions = FXCollections.observableArrayList();
    /**
     * The order the selector shows, so taking its first element picks the region whose area name
     * sorts first.
     */
    private final SortedList<GasDistributionRegion> sortedRegions = new SortedList<>(regions, Comparator.comparing(GasDistributionRegion::getAreaName));
    /**
     * Filled by createCustomNode; a region has no entry until its row node has been built.
     */
    private final Map<GasDistributionRegion, ProgressCircle> progressCircleMap = new HashMap<>();
    private final Map<GasDistributionRegion, Label> progressLabelMap = new HashMap<>();
    /**
     * Observable so that putting a value from outside refreshes every row at once.
     */
    private final ObservableMap<GasDistributionRegion, ProgressValue> progressValueMap = FXCollections.observableHashMap();

    private final ObjectProperty<GasDistributionRegion> selectedRegion = new SimpleObjectProperty<>(this, "selectedRegion");

    /**
     * Optional callback, run after a copy has changed the model.
     */
    private Runnable onReload;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The hint label shows only while the list is empty and the selector only while it is not;
        // binding managed too keeps the hidden one from taking space.
        regionsHintLabel.visibleProperty().bind(Bindings.isEmpty(regionsSelectionView.getItems()));
        regionsHintLabel.managedProperty().bind(Bindings.isEmpty(regionsSelectionView.getItems()));
        regionsSelectionView.visibleProperty().bind(Bindings.isNotEmpty(regionsSelectionView.getItems()));
        regionsSelectionView.managedProperty().bind(Bindings.isNotEmpty(regionsSelectionView.getItems()));
        // The selector's items become a live copy of the sorted list, so they must not be edited
        // directly.
        Bindings.bindContent(regionsSelectionView.getItems(), sortedRegions);
        regionsSelectionView.selectedItemProperty().bindBidirectional(selectedRegionProperty());
        regionsSelectionView.getActions().addAll(RichItemSelectorView.Action.COPY,
                RichItemSelectorView.Action.DELETE);
        regionsSelectionView.setTextSupplier(GasDistributionRegion::getAreaName);
        regionsSelectionView.setCustomNodeSupplier(this::createCustomNode);
        regionsSelectionView.setOnCopy(this::copyRatePlan);
        // Deleting a row removes that region's plan from the model and then rebuilds the list from
        // the map, which also fixes the selection.
        regionsSelectionView.setOnDelete(region -> {
            GasRegionsRatePlansSession session = getSession();
            session.getModelObject().getRegionPlans().remove(region);
            updateRegionsList();
            session.markDirty("region removed");
        });
        // The cast picks the invalidation overload of addListener; both listeners refresh every
        // row.
        regions.addListener((InvalidationListener) it -> updateProgress());
        progressValueMap.addListener((Observable it) -> updateProgress());
    }

    /**
     * Asks for destination regions and copies the source plan onto each one chosen. The exclude
     * list is all regions minus those in the plan, plus the source, so only other regions already
     * in the plan are offered. Example: with A, B and C in the plan and copying from A, the user
     * may pick B or C. The title is plural when there are more than two regions, that is when at
     * least two destinations exist. A null result means cancelled and nothing changes.
     */
    private void copyRatePlan(GasDistributionRegion fromRegion) {
        List<GasDistributionRegion> exclude = Lists.newArrayList(GasDistributionRegions.ALL_REGIONS);
        exclude.removeAll(getRegions());
        exclude.add(fromRegion);
        String title = getRegions().size() > 2 ? "Select Destination Regions" : "Select Destination Region";
        shell.showGasDistributionRegions(title, exclude,
                selectedRegions -> {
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
     * Replaces the target's details with a copy of the source's, so the two regions never share
     * one details object.
     */
    private void copyRatePlan(GasDistributionRegion fromRegion, GasDistributionRegion toRegion) {
        GasRegionsRatePlansSession session = getSession();
        GasRegionsRatePlans ratePlans = session.getModelObject();
        Map<GasDistributionRegion, GasRatePlanDetails> regionPlans = ratePlans.getRegionPlans();
        regionPlans.put(toRegion, copyUtil.copy(regionPlans.get(fromRegion)));
        GasDistributionRegion selectedItem = regionsSelectionView.getSelectedItem();
        // Removing and re-adding the region makes the list report a change although its members
        // stay the same; the selection captured before is set again because removing the selected
        // item can clear it.
        regions.remove(toRegion);
        regions.add(toRegion);
        if (selectedItem != null) {
            regionsSelectionView.setSelectedItem(selectedItem);
        }
    }

    private void updateProgress() {
        getRegions().forEach(this::updateProgress);
    }

    /**
     * Does nothing until the region has both a progress value and a row node. The label is looked
     * up without a check because createCustomNode stores circle and label together. Example: total
     * 3 and complete 2 set the circle's max to 3 and value to 2, and the text to "2 / 3 settings
     * completed".
     */
    private void updateProgress(GasDistributionRegion region) {
        ProgressValue value = progressValueMap.get(region);
        if (value != null) {
            ProgressCircle circle = progressCircleMap.get(region);
            if (circle != null) {
                circle.setMax(value.total);
                circle.setValue(value.complete);
                Label label = progressLabelMap.get(region);
                label.setText(value.complete + " / " + value.total + " settings completed");
            }
        }
    }

    public ObservableMap<GasDistributionRegion, ProgressValue> getProgressValueMap() {
        return progressValueMap;
    }

    /**
     * Builds one row: progress circle, status labels and a menu of payment methods. The detail
     * text is a placeholder until the updateProgress call at the end fills in any known value.
     */
    private Node createCustomNode(GasDistributionRegion region) {
        ProgressCircle progressCircle = new ProgressCircle();
        progressCircle.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        progressCircleMap.put(region, progressCircle);
        Label statusLabel = new Label("Rates incomplete");
        statusLabel.getStyleClass().add("progress-status-label");
        Label detailLabel = new Label("0 / 3 settings completed");
        detailLabel.getStyleClass().add("progress-detail-label");
        progressLabelMap.put(region, detailLabel);
        VBox statusBox = new VBox(statusLabel, detailLabel);
        statusBox.getStyleClass().add("progress-status-box");
        statusBox.setAlignment(Pos.CENTER_LEFT);
        statusBox.setMinWidth(Double.NEGATIVE_INFINITY);
        MenuButton menuButton = new MenuButton();
        menuButton.setMaxHeight(Double.MAX_VALUE);
        menuButton.getStyleClass().add("first-action");
        menuButton.setMinWidth(Double.NEGATIVE_INFINITY);
        PaymentMethodUtil util = new PaymentMethodUtil();
        GasRegionsRatePlansSession session = getSession();
        for (PaymentMethod method : PaymentMethod.values()) {
            CheckMenuItem item = new CheckMenuItem(util.getDisplayName(method));
            GasRegionsRatePlans ratePlans = session.getModelObject();
            // On each click the details are fetched again, a missing method list is created, the
            // method is added or removed as the item's checked state says, and the button text is
            // refreshed.
            item.setOnAction(evt -> {
                session.markDirty("payment method changed");
                GasRatePlanDetails details = ratePlans.getRegionPlans().get(region);
                if (details.getPaymentMethods() == null) {
                    details.setPaymentMethods(Lists.newArrayList());
                }
                if (item.isSelected()) {
                    details.getPaymentMethods().add(method);
                } else {
                    details.getPaymentMethods().remove(method);
                }
                updateButtonText(menuButton, region);
            });
            updateButtonText(menuButton, region);
            menuButton.getItems().add(item);
            // The initial checked state comes from the model; setting it in code does not fire
            // onAction, so building a row neither edits the model nor marks it dirty.
            GasRatePlanDetails details = ratePlans.getRegionPlans().get(region);
            if (details != null) {
                if (details.getPaymentMethods() != null) {
                    if (details.getPaymentMethods().contains(method)) {
                        item.setSelected(true);
                    }
                }
            }
        }
        HBox hBox = new HBox(10, progressCircle, statusBox, menuButton);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.getStyleClass().add("region-info-box");
        hBox.setMinWidth(0);
        // Circle and status box show only while the selector is wider than 800 pixels; on narrower
        // views only the payment method button remains.
        progressCircle.visibleProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        progressCircle.managedProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        statusBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        statusBox.managedProperty().bind(Bindings.createBooleanBinding(() -> regionsSelectionView.getWidth() > 800, regionsSelectionView.widthProperty()));
        updateProgress(region);
        return hBox;
    }

    /**
     * Derives the button text from the two monthly methods only. Example: both present gives
     * "MONTHLY DD + NON DD"; a list with neither, an empty list or no details gives "NO PAYMENT
     * METHODS".
     */
    private void updateButtonText(MenuButton menuButton, GasDistributionRegion region) {
        GasRegionsRatePlansSession session = getSession();
        GasRatePlanDetails details = session.getModelObject().getRegionPlans().get(region);
        if (details != null && details.getPaymentMethods() != null && !details.getPaymentMethods().isEmpty()) {
            if (details.getPaymentMethods().contains(PaymentMethod.MONTHLY_DIRECT_DEBIT) &&
                    details.getPaymentMethods().contains(PaymentMethod.MONTHLY_NON_DIRECT_DEBIT)) {
                menuButton.setText("MONTHLY DD + NON DD");
            } else if (details.getPaymentMethods().contains(PaymentMethod.MONTHLY_DIRECT_DEBIT)) {
                menuButton.setText("MONTHLY DD");
            } else if (details.getPaymentMethods().contains(PaymentMethod.MONTHLY_NON_DIRECT_DEBIT)) {
                menuButton.setText("MONTHLY NON DD");
            } else {
                menuButton.setText("NO PAYMENT METHODS");
            }
        } else {
            menuButton.setText("NO PAYMENT METHODS");
        }
    }

    /**
     * Rebuilds the list from the map's keys. A null or empty map clears the list and the
     * selection; otherwise the previous selection is kept if it is still present, else the
     * alphabetically first region is selected.
     */
    private void updateRegionsList() {
        GasRegionsRatePlansSession session = getSession();
        GasRegionsRatePlans modelObject = session.getModelObject();
        if (modelObject.getRegionPlans() == null || modelObject.getRegionPlans().keySet().isEmpty()) {
            regions.clear();
            setSelectedRegion(null);
        } else {
            GasDistributionRegion selectedRegion = regionsSelectionView.getSelectedItem();
            regions.setAll(modelObject.getRegionPlans().keySet());
            // The check works at once because the content binding updates the selector's items in
            // the same call as setAll.
            if (regionsSelectionView.getItems().contains(selectedRegion)) {
                regionsSelectionView.setSelectedItem(selectedRegion);
            } else {
                setSelectedRegion(sortedRegions.getFirst());
            }
        }
    }

    /**
     * Nothing is loaded here; the region list is rebuilt by updateRegionsList when regions are
     * added or deleted.
     */
    @Override
    protected void loadData(GasRegionsRatePlans modelObject) {
    }

    public final ObservableList<GasDistributionRegion> getRegions() {
        return regions;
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

    /**
     * Does nothing without a session. When the plan already holds as many regions as exist, a
     * warning is shown instead of the dialog. Otherwise the dialog excludes regions already in the
     * plan, each chosen region gets new empty details, and the previous selection is kept or the
     * first region is selected.
     */
    public void onAddRegions(ActionEvent actionEvent) {
        GasRegionsRatePlansSession session = getSession();
        Map<GasDistributionRegion, GasRatePlanDetails> regionPlans = getRegionsMap();
        if (regionPlans != null) {
            if (session.getModelObject().getRegionPlans().values().size() == GasDistributionRegions.ALL_REGIONS.length) {
                shell.showWarning("Add Region", "There are no more regions available for adding.");
            } else {
                shell.showGasDistributionRegions(regionPlans.keySet(), selectedRegions -> {
                    if (selectedRegions != null) {
                        GasDistributionRegion selectedItem = regionsSelectionView.getSelectedItem();
                        for (GasDistributionRegion region : selectedRegions) {
                            regionPlans.put(region, new GasRatePlanDetails());
                        }
                        updateRegionsList();
                        if (selectedItem != null) {
                            regionsSelectionView.setSelectedItem(selectedItem);
                        } else {
                            regionsSelectionView.setSelectedItem(sortedRegions.getFirst());
                        }
                        session.markDirty("regions added");
                    }
                });
            }
        }
    }

    /**
     * Returns null when no session is set, which onAddRegions treats as a reason to do nothing.
     */
    private Map<GasDistributionRegion, GasRatePlanDetails> getRegionsMap() {
        GasRegionsRatePlansSession session = getSession();
        if (session != null) {
            GasRegionsRatePlans regionsRatePlans = session.getRatePlan();
            return regionsRatePlans.getRegionPlans();
        }
        return null;
    }

    /**
     * Sets the callback that copyRatePlan runs after copying into the chosen regions.
     */
    public void setOnReload(Runnable onReload) {
        this.onReload = onReload;
    }

}
