/*
 * Drives the reports screen loaded from FXML: it fills a combo box with report names from the
 * reporting service and, whenever the selected report changes, fetches that report's definition
 * and rebuilds three grids. The grids show the report formats, the delivery type with its
 * parameters, and a text field per input parameter. Service calls go through the shell's execute,
 * and the grids are filled in the onSuccess callbacks. The selected-report property is bound both
 * ways to the combo box, so a selection made from code has the same effect as one made by the
 * user.
 */
package uk.co.pelmedor.desktop.ui.module.reporting.view;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.report.framework.model.DeliveryMechanismType;
import uk.co.pelmedor.crm.report.framework.model.ReportDefinition;
import uk.co.pelmedor.crm.report.framework.model.ReportDelivery;
import uk.co.pelmedor.crm.report.framework.model.ReportDeliveryMechanism;
import uk.co.pelmedor.crm.report.framework.model.ReportDeliveryMechanismDefinition;
import uk.co.pelmedor.crm.report.framework.model.ReportDeliveryMechanismDefinitionParameter;
import uk.co.pelmedor.crm.report.framework.model.ReportDeliveryMechanismDefinitionParameterGroup;
import uk.co.pelmedor.crm.report.framework.model.ReportFormat;
import uk.co.pelmedor.crm.reports.management.service.client.ReportingServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class ReportsController implements Initializable {

  /**
   * These grids and the combo box are injected by the FXML loader and are null until loading is
   * done, so they are first used in initialize.
   */
  @FXML private GridPane reportFormatBox;
  @FXML private GridPane deliveryMethodBox;
  @FXML private GridPane inputParameterBox;
  @FXML private ComboBox<String> reportsBox;

  @Inject private CrmShell shell;
  @Inject private ReportingServices reportingServices;

  @Override
  public void initialize(URL url, ResourceBundle resourceBundle) {
    reportsBox.valueProperty().bindBidirectional(selectedReportProperty());
    loadAvailableReports();

    // subscribe also calls the handler at once with the current value; at startup that is null,
    // which only clears the grids.
    selectedReportProperty().subscribe(this::loadReportDefinition);
  }

  private void loadReportDefinition(String report) {
    // The grids are cleared before the blank check, so the previous report's rows disappear even
    // when the new selection is blank or the load fails.
    inputParameterBox.getChildren().clear();
    deliveryMethodBox.getChildren().clear();
    reportFormatBox.getChildren().clear();

    if (StringUtils.isNotBlank(report)) {
      shell
        .execute(ServiceInvocation.create(
          "Loading report definition for report " + report + " ...",
          () -> reportingServices.getReportDefinition(report).execute()
        )
        .onSuccess(this::updateView));
    }
  }

  private void updateView(ReportDefinition definition) {
    // A null or empty format list leaves the format grid empty.
    List<ReportFormat> reportFormats = definition.getReportFormats();
    if (reportFormats != null && !reportFormats.isEmpty()) {
      updateReportFormatView(reportFormats);
    }

    // Only the first delivery is shown; getFirst throws NoSuchElementException on an empty list,
    // and the null check covers only a null first element.
    ReportDelivery delivery = definition.getReportDeliveries().getFirst();
    if (delivery != null) {
      ReportDeliveryMechanism reportDeliveryMethod = delivery.getReportDeliveryMethod();
      // Only the first group named exactly "InputParameters" is used; without one the input grid
      // stays empty.
      reportDeliveryMethod.getDefinitionParameterGroups()
        .stream().filter(group -> group.getParameterName().equals("InputParameters"))
        .findFirst()
        .ifPresent(group -> updateInputParametersView(group));

      ReportDeliveryMechanismDefinition deliveryMechanismType = reportDeliveryMethod.getDeliveryMechanismDefinition();
      if (deliveryMechanismType != null) {
        updateDeliverMechanismView(deliveryMechanismType);
      }
    }
  }

  /**
   * A header sits at row 0, then one row per format; with two formats they land on rows 1 and 2 as
   * label, name and MIME type in brackets.
   */
  private void updateReportFormatView(List<ReportFormat> reportFormats) {
    int row = 0;
    reportFormatBox.add(
        new Label("Report Formats"),
        0, row);
    row++;

    for (ReportFormat reportFormat : reportFormats) {
      reportFormatBox.add(
              new Label("Format:"),
          0, row);

      reportFormatBox.add(
              new Label(reportFormat.name()),
          1, row);

      reportFormatBox.add(
              new Label("(" + reportFormat.getMimeType() + ")"),
          2, row);

      row++;
    }
  }

  private void updateDeliverMechanismView(ReportDeliveryMechanismDefinition definition) {
    DeliveryMechanismType deliveryMechanismType = definition.getDeliveryMechanismType();

    definition.getDeliveryMechanismType();

    // Row 0 shows the delivery type, and each parameter follows from row 1 as a name and default
    // pair.
    int row = 0;
    deliveryMethodBox.add(new Label("Delivery Type:"), 0, row);
    deliveryMethodBox.add(new Label(deliveryMechanismType.name()), 1, row);
    row++;

    List<ReportDeliveryMechanismDefinitionParameter> definitionParameters = definition.getDefinitionParameters();
    for (ReportDeliveryMechanismDefinitionParameter parameter: definitionParameters) {
      deliveryMethodBox.add(new Label(parameter.getParameterName()), 0, row);
      // Objects.toString shows a null default as the text "null".
      deliveryMethodBox.add(new Label(Objects.toString(parameter.getDefaultValue())), 1, row);
      row++;
    }
  }

  private void updateInputParametersView(ReportDeliveryMechanismDefinitionParameterGroup group) {
    int row = 0;
    // Each parameter gets a name label with a colon in column 0 and an empty TextField in column
    // 1.
    for (ReportDeliveryMechanismDefinitionParameter param : group.getDefinitionParameters()) {
      inputParameterBox.add(new Label(param.getParameterName() + ":"), 0, row);
      inputParameterBox.add(new TextField(), 1, row);
      row++;
    }
  }

  private void loadAvailableReports() {
    // On success the returned names replace all the combo box items at once through setAll.
    shell
        .execute(
            ServiceInvocation.create(
                "Loading available reports ...", () -> reportingServices.getAllReportNames().execute())
        .onSuccess(reports -> reportsBox.getItems().setAll(reports)));
  }

  // ------------------------------------------------------------------------------------------------------
  // Properties
  // ------------------------------------------------------------------------------------------------------

  private final ObjectProperty<String> selectedReport =
          new SimpleObjectProperty<>(this, "selectedReport");

  public String getSelectedReport() {
    return selectedReport.get();
  }

  /**
   * The combo box value is bound to this property both ways, so setting it from code selects the
   * report and starts a definition load.
   */
  public ObjectProperty<String> selectedReportProperty() {
    return selectedReport;
  }

  private final ListProperty<String> availableReports =
          new SimpleListProperty<>(this, "availableReports", FXCollections.observableArrayList());

  public final ObservableList<String> getAvailableReports() {
    return availableReports.get();
  }

  public final ListProperty<String> availableReportsProperty() {
    return availableReports;
  }
}
