/*
 * An FXML form controller for editing a contract's billing schedule: the payment frequency and
 * schedule, a fixed or variable amount, the first payment date and amount, and whether payments
 * run until further notice or until a specific date. During initialize the frequency combo is
 * filled from the module's payment schedule config. A listener then refills the schedule combo
 * from the same config whenever the frequency changes. load resets every control to defaults and
 * then copies a ContractBillingSchedule into them. save writes the current control state back into
 * a caller-supplied schedule.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;

import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.billingengine.model.ContractPaymentInfo;
import uk.co.pelmedor.crm.common.utils.StringToZonedDateTimeConverter;
import uk.co.pelmedor.crm.common.utils.ZonedDateTimeToStringConverter;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.organisation.service.model.FrequencyType;
import uk.co.pelmedor.crm.organisation.service.model.ScheduleItem;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.user.management.service.model.PaymentAmountType;
import uk.co.pelmedor.crm.user.management.service.model.PaymentUntil;
import uk.co.pelmedor.crm.user.management.service.model.PaymentUntilType;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.fields.CurrencyNumberTextField;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

public class SettingsController implements Initializable {

    @FXML private RadioButton furtherNoticeRadioButton;
    @FXML private RadioButton specificDateRadioButton;

    @FXML private Label firstAmountLabel;
    @FXML private CurrencyNumberTextField firstAmountField;

    @FXML private Label amountLabel;
    @FXML private CurrencyNumberTextField amountField;

    @FXML private CrmCalendarPicker firstPaymentOnPicker;
    @FXML private RadioButton typeFixedButton;
    @FXML private RadioButton typeVariableButton;

    @FXML private ComboBox<FrequencyType> frequencyBox;
    @FXML private ComboBox<ScheduleItem> scheduleBox;

    @FXML private CrmCalendarPicker paymentsUntilDatePicker;

    /**
     * Supplies the payment schedule config, which maps each frequency type to named lists of
     * schedule items; it is read on every frequency change.
     */
    @Inject
    private CustomerManagementModule module;

    private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<>(this, "paymentMandate");

    private final ObjectProperty<ServiceContract> serviceContract = new SimpleObjectProperty<>(this, "serviceContract");

    public void initialize(URL location, ResourceBundle resources) {
        // The listener must be registered before updateFrequencyBox runs, because that call
        // selects the first frequency and the listener uses this to fill the schedule combo on
        // startup.
        frequencyBox.valueProperty().addListener((InvalidationListener) it -> {
            updateScheduleBox();
        });

        updateFrequencyBox();

        // Shows an item as its label and schedule name joined by one space, so label A with name B
        // displays as "A B".
        scheduleBox.setConverter(new SimpleStringConverter<ScheduleItem>(item ->
                item.getLabel() + " " + item.getScheduleName(), ""));

        // Visible and managed both follow the Fixed button, so the amount row takes no layout
        // space unless a fixed amount is chosen.
        amountLabel.visibleProperty().bind(typeFixedButton.selectedProperty());
        amountLabel.managedProperty().bind(typeFixedButton.selectedProperty());
        amountField.visibleProperty().bind(typeFixedButton.selectedProperty());
        amountField.managedProperty().bind(typeFixedButton.selectedProperty());

        // The until-date picker takes part in layout only while Specific Date is selected; it
        // keeps its value while hidden.
        paymentsUntilDatePicker.visibleProperty().bind(specificDateRadioButton.selectedProperty());
        paymentsUntilDatePicker.managedProperty().bind(specificDateRadioButton.selectedProperty());
    } // initialize()

    public final ObjectProperty<PaymentMandate> paymentMandateProperty() {
        return paymentMandate;
    } // paymentMandateProperty()

    public final PaymentMandate getPaymentMandate() {
        return paymentMandateProperty().get();
    } // getPaymentMandate()

    public final void setPaymentMandate(PaymentMandate paymentMandate) {
        paymentMandateProperty().set(paymentMandate);
    } // setPaymentMandate()

    public ServiceContract getServiceContract() {
        return serviceContract.get();
    } // getServiceContract()

    public ObjectProperty<ServiceContract> serviceContractProperty() {
        return serviceContract;
    } // serviceContractProperty()

    public void setServiceContract(ServiceContract serviceContract) {
        this.serviceContract.set(serviceContract);
    } // setServiceContract()

    /**
     * Defaults are set first, so a null schedule leaves the form blank apart from the two dates
     * and zero amounts. An example: loading today shows a first payment 14 days ahead and an end
     * date five years ahead.
     */
    public void load(ContractBillingSchedule billingSchedule) {
        // During loading remove any existing selections
        scheduleBox.getSelectionModel().clearSelection();
        // Clearing the frequency fires the invalidation listener, which empties the schedule
        // combo's items as well.
        frequencyBox.getSelectionModel().clearSelection();
        typeFixedButton.setSelected(false);
        typeVariableButton.setSelected(false);

        // Default to two weeks ahead
        firstPaymentOnPicker.setValue(ZonedDateTime.now().plusDays(14).toLocalDate());

        amountField.setValue(0d);
        firstAmountField.setValue(0d);

        specificDateRadioButton.setSelected(false);
        furtherNoticeRadioButton.setSelected(false);

        paymentsUntilDatePicker.setValue(ZonedDateTime.now().plusYears(5).toLocalDate());

        if (billingSchedule != null) {
            ScheduleItem schedule = billingSchedule.getSchedule();

            if (schedule != null) {
                // Frequency is selected before schedule because selecting a frequency refills the
                // schedule combo and selects its first entry. Selecting the schedule afterwards
                // overrides that default.
                frequencyBox.getSelectionModel().select(schedule.getFrequencyType());
                scheduleBox.getSelectionModel().select(schedule);
            } // if

            ContractPaymentInfo contractPaymentInfo = billingSchedule.getContractPaymentInfo();

            // Any amount type other than FIXED, null included, selects Variable.
            if (PaymentAmountType.FIXED.equals(contractPaymentInfo.getPaymentAmountType())) {
                typeFixedButton.setSelected(true);
            } else {
                typeVariableButton.setSelected(true);
            } // if

            firstPaymentOnPicker.setValue(billingSchedule.getFirstPaymentOn().toLocalDate());

            firstAmountField.setValue(contractPaymentInfo.getFirstPayment());
            amountField.setValue(contractPaymentInfo.getAmount());

            PaymentUntil paymentUntil = contractPaymentInfo.getPaymentUntil();

            switch (paymentUntil.getPaymentUntilType()) {
                case SPECIFIED_DATE -> {
                    specificDateRadioButton.setSelected(true);

                    // The stored end date is a string. A value the converter returns as null
                    // clears the picker instead of keeping the five-year default.
                    StringToZonedDateTimeConverter converter = new StringToZonedDateTimeConverter();
                    ZonedDateTime time = converter.convert(paymentUntil.getPaymentUntilValue());

                    if (time != null) {
                        paymentsUntilDatePicker.setValue(time.toLocalDate());
                    } else {
                        paymentsUntilDatePicker.setValue(null);
                    } // if
                }

                case FURTHER_NOTICE -> {
                    furtherNoticeRadioButton.setSelected(true);
                }

                // Any other until type leaves both until radio buttons unselected.
                default -> {
                }
            } // switch
        } // if
    } // load()

    /**
     * The caller must pass a schedule whose ContractPaymentInfo is not null, since both are
     * dereferenced. The schedule becomes whatever the combo has selected, which may be null.
     */
    public void save(ContractBillingSchedule billingSchedule) {
        billingSchedule.setSchedule(scheduleBox.getSelectionModel().getSelectedItem());

        ContractPaymentInfo contractPaymentInfo = billingSchedule.getContractPaymentInfo();

        // Fixed only when its button is selected; with neither button selected, Variable is saved.
        contractPaymentInfo.setPaymentAmountType(typeFixedButton.isSelected() ?
                PaymentAmountType.FIXED : PaymentAmountType.VARIABLE);

        // Empty amount fields are saved as 0.0 rather than null.
        contractPaymentInfo.setAmount(amountField.getValue() != null ? amountField.getValue() : 0.0d);
        contractPaymentInfo.setFirstPayment(firstAmountField.getValue() != null ? firstAmountField.getValue() : 0.0d);

        // The picked date becomes the start of that day in London time; no date saves null.
        billingSchedule.setFirstPaymentOn(firstPaymentOnPicker.getValue() != null ?
                TimeUtils.LondonTime.startOfDay(firstPaymentOnPicker.getValue()) : null);

        // A new PaymentUntil replaces any existing one on each save.
        PaymentUntil paymentUntil = new PaymentUntil();

        // Further Notice is saved only when its radio is selected; otherwise, including when
        // neither radio is selected, the type is Specified Date. The picker's date is stored in
        // either case.
        paymentUntil.setPaymentUntilType(furtherNoticeRadioButton.isSelected() ? PaymentUntilType.FURTHER_NOTICE : PaymentUntilType.SPECIFIED_DATE);
        paymentUntil.setPaymentUntilValue(
                paymentsUntilDatePicker.getValue() != null ?
                        new ZonedDateTimeToStringConverter().convert(TimeUtils.LondonTime.startOfDay(paymentsUntilDatePicker.getValue())) : null);

        contractPaymentInfo.setPaymentUntil(paymentUntil);
    } // save()

    private void updateFrequencyBox() {
        // The combo's order follows the config map's key order. Selecting index 0 triggers the
        // listener that fills the schedule combo; on an empty map nothing is selected.
        frequencyBox.getItems().setAll(module.getPaymentScheduleConfig().getSchedules().keySet());
        frequencyBox.getSelectionModel().select(0);
    } // updateFrequencyBox()

    /**
     * Flattens every named list for the chosen frequency into one combo list, in map iteration
     * order, and skips null entries. If the config has no entry for the frequency, the combo stays
     * empty with nothing selected.
     */
    private void updateScheduleBox() {
        scheduleBox.getItems().clear();

        FrequencyType frequencyType = frequencyBox.getValue();

        Map<String, List<ScheduleItem>> scheduleMap = module.getPaymentScheduleConfig().getSchedules().get(frequencyType);

        if (scheduleMap != null) {
            for (List<ScheduleItem> scheduleItems : scheduleMap.values()) {
                for (ScheduleItem scheduleItem : scheduleItems) {
                    if (scheduleItem == null) continue;

                    scheduleBox.getItems().add(scheduleItem);
                } // for
            } // for

            // Select the first schedule
            scheduleBox.getSelectionModel().select(0);
        } // if
    } // updateScheduleBox()

} // class
