/*
 * Collects three choices for adding standard gas rate plans: rate plans, gas distribution regions
 * and payment methods, each on its own wizard step. Callers fill getRatePlans() with the candidate
 * plans, and the rate plan selection view mirrors that content. Afterwards they read the three
 * getSelected methods. Each step's valid property is bound to its selection being non-empty. The
 * regions step filters a fixed list of all regions by search text.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegions;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;
import uk.co.pelmedor.desktop.shell.controls.CrmCheckListView;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.ui.module.product.util.PaymentMethodUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanSelectionView;

public class AddStandardGasRatePlanWizard extends Wizard {

    /**
     * Field-injected, so it is set only after the constructor; the display-name lambda reads it
     * each time a name is asked for, not when the lambda is created.
     */
    @Inject
    private PaymentMethodUtil paymentMethodUtil;

    @Inject
    public AddStandardGasRatePlanWizard(CrmShell shell) {
        // Assigned before the steps are created, because the region and rate plan steps pass the
        // shell to their controls.
        this.shell = shell;

        WizardStep selectRatePlanStep = createSelectRatePlanStep();
        WizardStep selectRegionsStep = createSelectRegionsStep();
        WizardStep selectPaymentMethodStep = createSelectPaymentMethodsStep();
        // The create calls fill the list and selection view fields that the bindings below read,
        // so they must run before those bindings.
        getSteps().setAll(selectRatePlanStep, selectRegionsStep, selectPaymentMethodStep);

        // A step is valid only while at least one item is selected in it; clearing every choice
        // makes it invalid again.
        selectRatePlanStep.validProperty().bind(Bindings.isNotEmpty(ratePlanSelectionView.getSelectedRatePlans()));

        selectRegionsStep.validProperty().bind(Bindings.isNotEmpty(regionsListView.getSelectionModel().getSelectedItems()));

        selectPaymentMethodStep.validProperty().bind(Bindings.isNotEmpty(paymentMethodListView.getSelectionModel().getSelectedItems()));

        // ratePlans is a field initializer, so it exists before this line; bindContent keeps the
        // view's list a copy of it, so candidates are changed through ratePlans.
        Bindings.bindContent(ratePlanSelectionView.getRatePlans(), ratePlans);

        setPrefWidth(800);
    }

    public List<RatePlanLite> getSelectedRatePlans() {
        return ratePlanSelectionView.getSelectedRatePlans();
    }

    public List<PaymentMethod> getSelectedPaymentMethods() {
        return paymentMethodListView.getSelectionModel().getSelectedItems();
    }

    public List<GasDistributionRegion> getSelectedRegions() {
        return regionsListView.getSelectionModel().getSelectedItems();
    }

    private WizardStep createSelectPaymentMethodsStep() {
        paymentMethodListView = new CrmCheckListView<>();
        paymentMethodListView.getItems().addAll(PaymentMethod.values());
        paymentMethodListView.setStringProvider(method -> paymentMethodUtil.getDisplayName(method));

        HBox hBox = wrapListView("Available Methods", paymentMethodListView);
        hBox.setPadding(new Insets(0, 50, 0, 50));

        return new WizardStep("Payment Methods", hBox);
    }

    private WizardStep createSelectRegionsStep() {
        CrmSearchTextField searchTextField = new CrmSearchTextField();
        searchTextField.setMaxWidth(Double.MAX_VALUE);
        searchTextField.setPromptText("Search available regions...");
        searchTextField.setHistoryId("gas-regions-search-field");
        searchTextField.setShell(shell);

        regionsListView = new CrmCheckListView<>();
        // Each region shows as its area name, then its LDZ in brackets, e.g. area "X" and LDZ "Y"
        // show as "X (Y)".
        regionsListView.setStringProvider(region -> region.getAreaName() + " (" + region.getLdz() + ")");

        // No predicate is set yet, so every region shows until the search text first changes.
        ObservableList<GasDistributionRegion> regionsList = FXCollections.observableArrayList(GasDistributionRegions.ALL_REGIONS);
        FilteredList<GasDistributionRegion> regionFilteredList = new FilteredList<>(regionsList);
        regionsListView.setItems(regionFilteredList);

        searchTextField.textProperty().addListener((observable, oldValue, keywords) -> updateFilterPredicate(keywords, regionFilteredList));

        HBox hBox = wrapListView("Available Regions", regionsListView);

        HBox.setHgrow(searchTextField, Priority.ALWAYS);

        VBox vBox = new VBox(40d, searchTextField, hBox);
        vBox.setFillWidth(true);
        vBox.setPadding(new Insets(0, 50, 0, 50));
        VBox.setVgrow(hBox, Priority.ALWAYS);

        return new WizardStep("Distribution Region", vBox);
    }

    private void updateFilterPredicate(String keywords, FilteredList<GasDistributionRegion> filteredList) {
        filteredList.setPredicate(region -> {
            // Empty or whitespace-only text shows every region.
            if (StringUtils.isBlank(keywords)) {
                return true;
            }

            // Trimming matters because the test is a substring match: " ab " becomes "ab" and
            // matches any area name or LDZ containing "AB" in any case.
            String lowerCaseFilter = keywords.toLowerCase().trim();

            return StringUtils.containsIgnoreCase(region.getAreaName(), lowerCaseFilter) ||
                    StringUtils.containsIgnoreCase(region.getLdz(), lowerCaseFilter);
        });
    }

    private HBox wrapListView(String title, CrmCheckListView<?> listView) {
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("heading3");
        // Stops the title shrinking below its preferred width next to the list view; its Hgrow
        // setting makes it take any spare width instead.
        titleLabel.setMinWidth(USE_PREF_SIZE);
        titleLabel.setMaxWidth(Double.MAX_VALUE);
        titleLabel.setAlignment(Pos.TOP_LEFT);
        HBox.setHgrow(titleLabel, Priority.ALWAYS);

        HBox hBox = new HBox(titleLabel, listView);
        hBox.setAlignment(Pos.TOP_LEFT);
        hBox.setMaxWidth(Double.MAX_VALUE);
        return hBox;
    }

    private WizardStep createSelectRatePlanStep() {
        ratePlanSelectionView = new RatePlanSelectionView<>(shell, "std-gas-rate-plans");
        ratePlanSelectionView.setPadding(new Insets(0, 50, 0, 50));

        return new WizardStep("Rate Plan", ratePlanSelectionView);
    }

    private RatePlanSelectionView<RatePlanLite> ratePlanSelectionView;

    private CrmCheckListView<PaymentMethod> paymentMethodListView;

    private CrmCheckListView<GasDistributionRegion> regionsListView;

    private final CrmShell shell;

    private final ObservableList<RatePlanLite> ratePlans = FXCollections.observableArrayList();

    public final ObservableList<RatePlanLite> getRatePlans() {
        return ratePlans;
    }
}
