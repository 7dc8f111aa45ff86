/*
 * Backs a read-only confirmation step that shows the tariff being replaced beside the new tariff,
 * together with the new assignment's start date, reason and status, and asks the user to tick a
 * checkbox. Two listeners registered in initialize refill or blank the old-tariff and new-tariff
 * label groups whenever currentTariffPcd or newTariffPcd is set. The start date and reason labels
 * follow their properties through bindings instead. The checkbox is bidirectionally bound to
 * confirmed, and setupValidator adds a check that fails until it is ticked; it must run after FXML
 * loading has injected the checkbox.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import com.google.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.ProductContractAssignmentStatus;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TariffSetupConfirmationController implements Initializable {

    @FXML
    private Label oldIdLabel;

    @FXML
    private Label oldNameLabel;

    @FXML
    private Label oldCustomerTypeLabel;

    @FXML
    private Label oldCreatedOnLabel;

    @FXML
    private Label oldEndDateLabel;

    @FXML
    private Label oldRatePlanLabel;

    @FXML
    private Label oldSalesDateRangeLabel;

    @FXML
    private Label newIdLabel;

    @FXML
    private Label newNameLabel;

    @FXML
    private Label newCustomerTypeLabel;

    @FXML
    private Label newCreatedOnLabel;

    @FXML
    private Label newRatePlanLabel;

    @FXML
    private Label newSalesDateRangeLabel;

    @FXML
    private Label newStartDateLabel;

    @FXML
    private Label newAssignmentReasonLabel;

    @FXML
    private CheckBox confirmationCheckBox;

    @FXML
    private SimpleStatusLabel<ProductContractAssignmentStatus> newStatusLabel;

    @Inject
    private CustomerTypeUtil customerTypeUtil;

    /**
     * Short date format shared by every date label here, including the start date binding.
     */
    private final DateTimeFormatter formatter = DateTimeFormatters.Date.SHORT_FORMATTER;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        newStatusLabel.setStatus(ProductContractAssignmentStatus.SUPERSEDED);
        // Bidirectional, so the box starts unticked from confirmed's false default, and ticking it
        // updates confirmed, which the validator check watches.
        this.confirmationCheckBox.selectedProperty().bindBidirectional(confirmedProperty());
        this.newStatusLabel.setStatus(getStatus());
        // One-way binding: the label cannot be edited here and tracks setReason directly.
        this.newAssignmentReasonLabel.textProperty().bind(reasonProperty());
        // The binding re-runs the formatter each time startDate changes, so the label always shows
        // the current start date in the short date format.
        this.newStartDateLabel.textProperty().bind(Bindings.createStringBinding(() -> formatter.format(getStartDate()), startDateProperty()));

        // Reading the value back via getCurrentTariffPcd revalidates the property, so later sets
        // keep firing this invalidation listener; a definition set before initialize only shows
        // once the property changes again.
        this.currentTariffPcd.addListener((InvalidationListener) observable -> {
            final ProductContractDefinition pcd = getCurrentTariffPcd();
            if (pcd != null) {
                this.oldIdLabel.setText(pcd.getId());
                this.oldNameLabel.setText(pcd.getName());
                // Customer type and rate plan are always left blank for the current tariff, even
                // when one is set.
                this.oldCustomerTypeLabel.setText("");
                this.oldCreatedOnLabel.setText(formatter.format(pcd.getCreatedDate()));
                this.oldRatePlanLabel.setText("");
                // The old sales range comes from the definition's product and is formatted as
                // start date, " - ", end date.
                this.oldSalesDateRangeLabel.setText(formatter.format(pcd.getProduct().getSalesStartDate()) + " - " + formatter.format(pcd.getProduct().getSalesEndDate()));
                // A missing expiry date shows as an empty label instead of being passed to the
                // formatter.
                this.oldEndDateLabel.setText(pcd.getExpiryDate() == null ? "" : formatter.format(pcd.getExpiryDate()));
            } else {
                this.oldCreatedOnLabel.setText("");
                this.oldIdLabel.setText("");
                this.oldNameLabel.setText("");
                this.oldRatePlanLabel.setText("");
                this.oldSalesDateRangeLabel.setText("");
                this.oldCustomerTypeLabel.setText("");
                this.oldEndDateLabel.setText("");
            }
        });

        // Same pattern for the new tariff, read from an ElectricityTariffPCDInfo; start date,
        // reason and status labels are not touched here because they come from their own
        // properties.
        this.newTariffPcd.addListener((InvalidationListener) observable -> {
            final ElectricityTariffPCDInfo pcd = getNewTariffPcd();
            if (pcd != null) {
                this.newIdLabel.setText(pcd.getPcdId());
                this.newNameLabel.setText(pcd.getPcdName());
                this.newCustomerTypeLabel.setText(customerTypeUtil.getDisplayName(pcd.getCustomerType()));
                this.newCreatedOnLabel.setText(formatter.format(pcd.getCreatedOn()));
                this.newRatePlanLabel.setText(pcd.getRatePlanSummary().getSummaryLine());
                this.newSalesDateRangeLabel.setText(formatter.format(pcd.getSalesStartDate()) + " - " + formatter.format(pcd.getSalesEndDate()));
            } else {
                this.newCreatedOnLabel.setText("");
                this.newIdLabel.setText("");
                this.newNameLabel.setText("");
                this.newRatePlanLabel.setText("");
                this.newSalesDateRangeLabel.setText("");
                this.newCustomerTypeLabel.setText("");
            }
        });
    }

    /**
     * Adds a single check keyed "confirmed" that clears its error immediately on change and marks
     * the checkbox through FormDecorationFactory.
     */
    public void setupValidator(Validator validator) {
        validator.createCheck()
                .dependsOn("confirmed", confirmedProperty())
                .immediateClear()
                .decorates(this.confirmationCheckBox)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    // The local flag named confirmed is true when the box is unticked (value
                    // FALSE), so the error is raised exactly then; ticking the box makes the flag
                    // false and clears the error.
                    boolean confirmed = Objects.equals(ctx.get("confirmed"), Boolean.FALSE);
                    if (confirmed) {
                        ctx.error("Confirmation is required by selecting the checkbox.");
                    }
                });
    }

    /**
     * The tariff being replaced is a ProductContractDefinition, unlike the new tariff's
     * ElectricityTariffPCDInfo, so its labels are filled from different getters.
     */
    private final ObjectProperty<ProductContractDefinition> currentTariffPcd = new SimpleObjectProperty<>(this, "currentTariffPcd");

    public ProductContractDefinition getCurrentTariffPcd() {
        return currentTariffPcd.get();
    }

    public ObjectProperty<ProductContractDefinition> currentTariffPcdProperty() {
        return currentTariffPcd;
    }

    public void setCurrentTariffPcd(ProductContractDefinition currentTariffPcd) {
        this.currentTariffPcd.set(currentTariffPcd);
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

    /**
     * Starts false, so the confirmation check fails until the box is ticked.
     */
    private final BooleanProperty confirmed = new SimpleBooleanProperty(this, "confirmed", false);

    public boolean isConfirmed() {
        return confirmed.get();
    }

    public BooleanProperty confirmedProperty() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed.set(confirmed);
    }

    /**
     * Defaults to ACTIVE; the status label reads it once in initialize rather than through a
     * binding.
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
     * Defaults to the construction date, so the start date label has a value to format as soon as
     * the binding is created.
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

    /**
     * Starts null, so the bound reason label shows no text until a reason is set.
     */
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
}
