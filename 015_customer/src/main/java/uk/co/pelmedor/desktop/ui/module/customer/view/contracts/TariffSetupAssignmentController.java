/*
 * Backs a form for assigning a new electricity tariff: it shows the chosen tariff's details in
 * read-only labels and lets the user pick a start date, an assignment status and a reason. The
 * three inputs are bidirectionally bound to the controller's own properties, so callers read and
 * write them through the getters and setters rather than the controls. Setting newTariffPcd
 * refills or clears the detail labels through a listener registered in initialize. setupValidator
 * adds required-field checks on the same three properties and must run after FXML loading has
 * injected the controls it decorates.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.ProductContractAssignmentStatus;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TariffSetupAssignmentController implements Initializable {

    /**
     * Short date format shared by the created-on date and both ends of the sales range.
     */
    private final DateTimeFormatter formatter = DateTimeFormatters.Date.SHORT_FORMATTER;

    @FXML
    private Label newTariffIdLabel;

    @FXML
    private Label newTariffNameLabel;

    @FXML
    private Label newTariffTypeLabel;

    @FXML
    private Label newTariffCreatedOnLabel;

    @FXML
    private Label newTariffRatePlanLabel;

    @FXML
    private Label newTariffSalesRangeLabel;

    @FXML
    private CrmCalendarPicker startDatePicker;

    @FXML
    private ComboBox<ProductContractAssignmentStatus> statusComboBox;

    @FXML
    private TextArea reasonField;

    @Inject
    private CustomerTypeUtil customerTypeUtil;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // bindBidirectional first copies the property's value into the picker, so the picker opens
        // on the startDate default (the date the controller was built) rather than empty.
        this.startDatePicker.valueProperty().bindBidirectional(startDateProperty());

        this.statusComboBox.getItems().setAll(ProductContractAssignmentStatus.values());
        // A fresh status cell is built for the button each time the selected value changes, so the
        // closed combo box renders its selection with the same SimpleStatusLabel cell as the
        // drop-down rows from the cell factory below.
        this.statusComboBox.buttonCellProperty().bind(Bindings.createObjectBinding(SimpleStatusLabel::listCell, this.statusComboBox.valueProperty()));
        this.statusComboBox.setCellFactory(listView -> SimpleStatusLabel.listCell());
        // Bound after the items are filled, so the combo box opens showing the property's ACTIVE
        // default.
        this.statusComboBox.valueProperty().bindBidirectional(statusProperty());

        this.reasonField.textProperty().bindBidirectional(reasonProperty());

        // The listener is only added here, so a tariff set before initialize is not shown until
        // the property changes again. Reading the value back through getNewTariffPcd revalidates
        // the property, which lets the next set fire this invalidation listener again.
        this.newTariffPcd.addListener((InvalidationListener) observable -> {
            final ElectricityTariffPCDInfo pcd = getNewTariffPcd();
            if (pcd != null) {
                this.newTariffCreatedOnLabel.setText(formatter.format(pcd.getCreatedOn()));
                this.newTariffIdLabel.setText(pcd.getPcdId());
                this.newTariffNameLabel.setText(pcd.getPcdName());
                this.newTariffRatePlanLabel.setText(pcd.getRatePlanSummary().getSummaryLine());
                // The sales range reads as start date, then " - ", then end date, each in the
                // short date format.
                this.newTariffSalesRangeLabel.setText(formatter.format(pcd.getSalesStartDate()) + " - " + formatter.format(pcd.getSalesEndDate()));
                this.newTariffTypeLabel.setText(customerTypeUtil.getDisplayName(pcd.getCustomerType()));
            } else {
                this.newTariffCreatedOnLabel.setText("");
                this.newTariffIdLabel.setText("");
                this.newTariffNameLabel.setText("");
                this.newTariffRatePlanLabel.setText("");
                this.newTariffSalesRangeLabel.setText("");
                this.newTariffTypeLabel.setText("");
            }
        });
    }

    /**
     * Registers one check per input on the given validator; each check watches its property under
     * a key, clears its error as soon as that value changes, and marks the matching control
     * through FormDecorationFactory. The controls must already be injected, so this is called
     * after the view is loaded.
     */
    public void setupValidator(Validator validator) {
        validator.createCheck()
                .dependsOn("reason", reasonProperty())
                .immediateClear()
                .decorates(this.reasonField)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    String reason = ctx.get("reason");
                    // isBlank treats null, empty and whitespace-only text alike, so a reason of
                    // three spaces is still reported as missing.
                    if (StringUtils.isBlank(reason)) {
                        ctx.error("Missing reason.");
                    }
                });
        validator.createCheck()
                .dependsOn("status", statusProperty())
                .immediateClear()
                .decorates(this.statusComboBox)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    ProductContractAssignmentStatus status = ctx.get("status");
                    if (status == null) {
                        ctx.error("Missing status.");
                    }
                });
        validator.createCheck()
                .dependsOn("startDate", startDateProperty())
                .immediateClear()
                .decorates(this.startDatePicker)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    LocalDate startDate = ctx.get("startDate");
                    // Only null fails; any date, past or future, passes.
                    if (startDate == null) {
                        ctx.error("Missing start date.");
                    }
                });
    }

    private final ObjectProperty<ElectricityTariffPCDInfo> newTariffPcd = new SimpleObjectProperty<>(this, "newTariffPcd");

    public ElectricityTariffPCDInfo getNewTariffPcd() {
        return newTariffPcd.get();
    }

    public ObjectProperty<ElectricityTariffPCDInfo> newTariffPcdProperty() {
        return newTariffPcd;
    }

    public void setNewTariffPcd(ElectricityTariffPCDInfo newTariffPcd) {
        this.newTariffPcd.set(newTariffPcd);
    }

    private final StringProperty reason = new SimpleStringProperty(this, "reason");

    public String getReason() {
        return reason.get();
    }

    public StringProperty reasonProperty() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason.set(reason);
    }

    /**
     * Defaults to ACTIVE, so the status check passes unless the value is set to null.
     */
    private final ObjectProperty<ProductContractAssignmentStatus> status = new SimpleObjectProperty<>(this, "status", ProductContractAssignmentStatus.ACTIVE);

    public ProductContractAssignmentStatus getStatus() {
        return status.get();
    }

    public ObjectProperty<ProductContractAssignmentStatus> statusProperty() {
        return status;
    }

    public void setStatus(ProductContractAssignmentStatus status) {
        this.status.set(status);
    }

    /**
     * Defaults to the date at construction, so the start-date check passes unless the value is
     * cleared to null.
     */
    private final ObjectProperty<LocalDate> startDate = new SimpleObjectProperty<>(this, "startDate", LocalDate.now());

    public LocalDate getStartDate() {
        return startDate.get();
    }

    public ObjectProperty<LocalDate> startDateProperty() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate.set(startDate);
    }
}
