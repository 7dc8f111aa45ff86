/*
 * Builds a three-step wizard that picks rate plans, distribution regions and payment methods. Each
 * step is valid only while its selection is not empty. Callers fill getRatePlans, and the wizard
 * mirrors that list into the rate plan view. Typing a number into the region search looks up the
 * meter for that MPAN through the meter data hub. The meter's GSP group then joins the search text
 * in filtering the region list. Callers read the three selections back through the getters once
 * the wizard is done.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;
import uk.co.pelmedor.desktop.shell.controls.CrmCheckListView;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.ui.module.product.util.PaymentMethodUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanSelectionView;

public class AddStandardElectricityRatePlanWizard extends Wizard {

  @Inject
  private PaymentMethodUtil paymentMethodUtil;

  @Inject
  private MeterDataHubServices meterDataHubServices;

  private final CrmShell shell;

  /**
   * These three views are created by the step builders in the constructor, and the validity
   * bindings and getters use them afterwards.
   */
  private RatePlanSelectionView<RatePlanLite> ratePlanSelectionView;
  private CrmCheckListView<PaymentMethod> paymentMethodListView;
  private CrmCheckListView<ElectricityDistributionRegion> regionsListView;
  private ElectricityTariff tariff;

  /**
   * Holds the meter from the most recent successful MPAN lookup, or null once the search text
   * stops being numeric; the region filter depends on it.
   */
  private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>(this, "meter");
  private final ObservableList<RatePlanLite> ratePlans = FXCollections.observableArrayList();

  @Inject
  public AddStandardElectricityRatePlanWizard(CrmShell shell) {
    this.shell = shell;

    // The step builders must run before the bindings below, because they assign the view fields
    // those bindings read.
    WizardStep selectRatePlanStep = createSelectRatePlanStep();
    WizardStep selectRegionsStep = createSelectRegionsStep();
    WizardStep selectPaymentMethodStep = createSelectPaymentMethodsStep();

    getSteps().setAll(selectRatePlanStep, selectRegionsStep, selectPaymentMethodStep);

    selectRatePlanStep.validProperty().bind(Bindings.isNotEmpty(ratePlanSelectionView.getSelectedRatePlans()));
    selectRegionsStep.validProperty().bind(Bindings.isNotEmpty(regionsListView.getSelectionModel().getSelectedItems()));
    selectPaymentMethodStep.validProperty().bind(Bindings.isNotEmpty(paymentMethodListView.getSelectionModel().getSelectedItems()));

    setPrefWidth(800);
    // One-way content binding: later edits to the ratePlans list are copied into the view's list,
    // so the view's list should not be changed on its own.
    Bindings.bindContent(ratePlanSelectionView.getRatePlans(), ratePlans);
  }

  public List<RatePlanLite> getSelectedRatePlans() {
    return ratePlanSelectionView.getSelectedRatePlans();
  }

  /**
   * Gives back the live selection list, not a snapshot, so it keeps changing while the user works
   * in the list view.
   */
  public List<PaymentMethod> getSelectedPaymentMethods() {
    return paymentMethodListView.getSelectionModel().getSelectedItems();
  }

  public List<ElectricityDistributionRegion> getSelectedRegions() {
    return regionsListView.getSelectionModel().getSelectedItems();
  }

  private WizardStep createSelectPaymentMethodsStep() {
    paymentMethodListView = new CrmCheckListView<>();
    paymentMethodListView.getItems().addAll(PaymentMethod.values());
    // The lambda reads the injected field only when labels are drawn, after injection; a direct
    // call here in the constructor would come before field injection.
    paymentMethodListView.setStringProvider(method -> paymentMethodUtil.getDisplayName(method));

    HBox hBox = wrapListView("Available Methods", paymentMethodListView);

    return new WizardStep("Payment Methods", hBox);
  }

  private WizardStep createSelectRegionsStep() {
    CrmSearchTextField searchTextField = new CrmSearchTextField();
    searchTextField.setHistoryId("electricity-regions-search-field");
    searchTextField.setShell(shell);
    searchTextField.setMaxWidth(Double.MAX_VALUE);
    searchTextField.setPromptText("Search available regions (name, GSP ID, MPAN)");
    // parseDouble is used only to test whether the text is numeric: "1200012345678" parses, so a
    // lookup runs and its result fills the meter on success, while "" or "Eastern" throws and
    // clears the meter.
    searchTextField.textProperty().addListener(it -> {
      String text = searchTextField.getText();

      try {
        Double.parseDouble(text);

        shell.execute(ServiceInvocation.create("Looking up region for MPAN",
                () -> meterDataHubServices.getElectricityMeterByMPRN(text).execute())
            .onSuccess(meter::set));

      } catch (NumberFormatException ex) {
        meter.set(null);
      }
    });

    ObservableList<ElectricityDistributionRegion> regions = FXCollections.observableArrayList(ElectricityDistributionRegions.ALL_REGIONS);
    FilteredList<ElectricityDistributionRegion> filteredRegions = new FilteredList<>(regions);

    // The binding rebuilds the predicate whenever the text or the meter changes. A region passes
    // if its GSP group equals the meter's current one, or if its GSP ID, area name or area code
    // contains the text in any case. An empty text matches every region, and for a numeric MPAN
    // usually only the meter match brings a region through.
    filteredRegions.predicateProperty().bind(Bindings.createObjectBinding(() -> {
      return region -> (meter.get() != null && Objects.equals(region.getGspGroupId(), meter.get().getCurrentGspGroupId())) ||
          (StringUtils.containsIgnoreCase(region.getGspGroupId(), searchTextField.getText()) ||
              StringUtils.containsIgnoreCase(region.getAreaName(), searchTextField.getText()) ||
              StringUtils.containsIgnoreCase(region.getAreaCode(), searchTextField.getText()));
    }, searchTextField.textProperty(), meter));

    regionsListView = new CrmCheckListView<>();
    regionsListView.setItems(filteredRegions);
    // Adds the GSP ID in brackets only when it is not blank, for example "Eastern (_A)" but just
    // the area name otherwise.
    regionsListView.setStringProvider(region -> {
      if (!StringUtils.isBlank(region.getGspGroupId())) {
        return region.getAreaName() + " (" + region.getGspGroupId() + ")";
      } else {
        return region.getAreaName();
      }
    });

    HBox hBox = wrapListView("Available Regions", regionsListView);

    HBox.setHgrow(searchTextField, Priority.ALWAYS);

    VBox vBox = new VBox(40, searchTextField, hBox);
    vBox.setFillWidth(true);
    VBox.setVgrow(hBox, Priority.ALWAYS);

    return new WizardStep("Distribution Region", vBox);
  }

  /**
   * Places a heading on the left that grows to take the spare width, with the list view at its
   * natural width on the right.
   */
  private HBox wrapListView(String title, CrmCheckListView<?> listView) {
    Label titleLabel = new Label(title);
    titleLabel.getStyleClass().add("heading3");
    titleLabel.setMaxWidth(Double.MAX_VALUE);
    titleLabel.setAlignment(Pos.TOP_LEFT);

    HBox.setHgrow(titleLabel, Priority.ALWAYS);

    HBox hBox = new HBox(titleLabel, listView);
    hBox.setAlignment(Pos.TOP_LEFT);
    hBox.setMaxWidth(Double.MAX_VALUE);

    return hBox;
  }

  private WizardStep createSelectRatePlanStep() {
    // The second argument is passed to the view as its identifier for this electricity rate plan
    // selection.
    ratePlanSelectionView = new RatePlanSelectionView<>(shell, "std-elec-rate-plans");
    return new WizardStep("Rate Plan", ratePlanSelectionView);
  }

  public final ObservableList<RatePlanLite> getRatePlans() {
    return ratePlans;
  }

  public void setElectricityTariff(ElectricityTariff tariff) {
    this.tariff = tariff;
  }
}
