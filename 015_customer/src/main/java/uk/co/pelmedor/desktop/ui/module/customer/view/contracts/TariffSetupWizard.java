/*
 * Builds a three-step wizard for assigning a new tariff and holds the values the steps share as
 * JavaFX properties. The constructor adds the New Tariff, Assignment and Confirmation steps in
 * that order and hands each step's validator to its controller. It then binds controller
 * properties to the wizard's, so a value entered on one step is seen by the later steps and by
 * whoever reads the wizard. Customer and meter flow one way into the first step; the other shared
 * values are bound both ways.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import jakarta.inject.Inject;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.ProductContractAssignmentStatus;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;

public class TariffSetupWizard extends Wizard
{

    @Inject
    public TariffSetupWizard(final TariffSetupNewTariffView step1View, final TariffSetupAssignmentView step2View, final TariffSetupConfirmationView step3View)
    {
        // Each addStep returns the WizardStep whose validator the matching controller fills with
        // its checks.
        WizardStep step1 = addStep("New Tariff", step1View.getView());
        var newTariffController = step1View.getController();
        newTariffController.setupValidator(step1.getValidator());

        // The step-1 controller's customer and meter follow the wizard one way, and a bound JavaFX
        // property rejects set, so these values must be set on the wizard. Changing the wizard
        // customer therefore triggers the controller's offer load.
        newTariffController.customerProperty().bind(customerProperty());
        newTariffController.meterProperty().bind(meterProperty());
        // Each bindBidirectional first copies the wizard's value into the controller's property,
        // then keeps the two equal in both directions.
        newTariffController.currentTariffPcdProperty().bindBidirectional(currentTariffPcdProperty());
        newTariffController.newTariffPcdProperty().bindBidirectional(newTariffPcdProperty());
        // The override flag is shared with step 1 only.
        newTariffController.overrideTemporarilyProperty().bindBidirectional(overrideTemporarilyProperty());

        WizardStep step2 = addStep("Assignment", step2View.getView());
        var assignmentController = step2View.getController();
        assignmentController.setupValidator(step2.getValidator());

        // newTariffPcd is bound to all three controllers, so the tariff picked in step 1 is the
        // one shown in steps 2 and 3.
        assignmentController.newTariffPcdProperty().bindBidirectional(newTariffPcdProperty());
        assignmentController.reasonProperty().bindBidirectional(reasonProperty());
        // Status starts as ACTIVE on the wizard and is copied into this controller when bound, and
        // into the step-3 controller below.
        assignmentController.statusProperty().bindBidirectional(statusProperty());
        assignmentController.startDateProperty().bindBidirectional(startDateProperty());

        WizardStep step3 = addStep("Confirmation", step3View.getView());
        var confirmationController = step3View.getController();
        confirmationController.setupValidator(step3.getValidator());
        // Step 3 receives the current tariff as well as every value set in step 2.
        confirmationController.currentTariffPcdProperty().bindBidirectional(currentTariffPcdProperty());
        confirmationController.newTariffPcdProperty().bindBidirectional(newTariffPcdProperty());
        confirmationController.statusProperty().bindBidirectional(statusProperty());
        confirmationController.startDateProperty().bindBidirectional(startDateProperty());
        confirmationController.reasonProperty().bindBidirectional(reasonProperty());

    }

    /**
     * Field initialisers run before the constructor body even though they are written after it, so
     * these properties already exist when the constructor binds them.
     */
    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

    public CustomerLite getCustomer()
    {
        return customer.get();
    }

    public ObjectProperty<CustomerLite> customerProperty()
    {
        return customer;
    }

    public void setCustomer(final CustomerLite customer)
    {
        this.customer.set(customer);
    }

    private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>(this, "meter");

    public ElectricityMeter getMeter()
    {
        return meter.get();
    }

    public ObjectProperty<ElectricityMeter> meterProperty()
    {
        return meter;
    }

    public void setMeter(final ElectricityMeter meter)
    {
        this.meter.set(meter);
    }

    private final ObjectProperty<ProductContractAssignmentStatus> status = new SimpleObjectProperty<>(this, "status", ProductContractAssignmentStatus.ACTIVE);

    public ProductContractAssignmentStatus getStatus()
    {
        return status.get();
    }

    public ObjectProperty<ProductContractAssignmentStatus> statusProperty()
    {
        return status;
    }

    public void setStatus(final ProductContractAssignmentStatus status)
    {
        this.status.set(status);
    }

    /**
     * Starts null and is bound both ways to steps 2 and 3.
     */
    private final StringProperty reason = new SimpleStringProperty(this, "reason");

    public String getReason()
    {
        return reason.get();
    }

    public StringProperty reasonProperty()
    {
        return reason;
    }

    public void setReason(final String reason)
    {
        this.reason.set(reason);
    }

    private final BooleanProperty overrideTemporarily = new SimpleBooleanProperty(this, "overrideTemporarily", false);

    public boolean isOverrideTemporarily()
    {
        return overrideTemporarily.get();
    }

    public BooleanProperty overrideTemporarilyProperty()
    {
        return overrideTemporarily;
    }

    public void setOverrideTemporarily(boolean overrideTemporarily)
    {
        this.overrideTemporarily.set(overrideTemporarily);
    }

    /**
     * Bound both ways to steps 1 and 3; step 1 uses it to fill its labels and to drop the current
     * tariff from the offers.
     */
    private final ObjectProperty<ProductContractDefinition> currentTariffPcd = new SimpleObjectProperty<>(this,
            "currentTariffPcd");

    public ProductContractDefinition getCurrentTariffPcd()
    {
        return currentTariffPcd.get();
    }

    public ObjectProperty<ProductContractDefinition> currentTariffPcdProperty()
    {
        return currentTariffPcd;
    }

    public void setCurrentTariffPcd(final ProductContractDefinition currentTariffPcd)
    {
        this.currentTariffPcd.set(currentTariffPcd);
    }

    private final ObjectProperty<ElectricityTariffPCDInfo> newTariffPcd  = new SimpleObjectProperty<>(this, "newTariffPcd");

    public ElectricityTariffPCDInfo getNewTariffPcd()
    {
        return newTariffPcd.get();
    }

    public ObjectProperty<ElectricityTariffPCDInfo> newTariffPcdProperty()
    {
        return newTariffPcd;
    }

    public void setNewTariffPcd(ElectricityTariffPCDInfo newTariffPcd)
    {
        this.newTariffPcd.set(newTariffPcd);
    }

    /**
     * Defaults to the date on which the wizard was constructed, not the date it is confirmed.
     */
    private final ObjectProperty<LocalDate> startDate            = new SimpleObjectProperty<>(this, "startDate", LocalDate.now());

    public LocalDate getStartDate()
    {
        return startDate.get();
    }

    public ObjectProperty<LocalDate> startDateProperty()
    {
        return startDate;
    }

    public void setStartDate(final LocalDate startDate)
    {
        this.startDate.set(startDate);
    }
}
