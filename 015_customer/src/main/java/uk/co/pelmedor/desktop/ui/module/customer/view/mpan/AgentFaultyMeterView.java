/*
 * Builds an agent form for booking a faulty-meter visit: a fault type, a free-text fault
 * description, an appointment date and an earliest/latest time window. These are laid out in a
 * SimpleFormView placed in the centre of the inherited BorderPane. Each input gets a check on the
 * validator inherited from AgentVisitView, and the messages appear in that class's bottom label.
 * The getters read the controls directly and never consult the validator, so callers must decide
 * whether the form is valid before using them.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.LimitedTextArea;
import com.dlsc.gemsfx.TimePicker;
import com.dlsc.gemsfx.util.IntegerRange;
import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.time.LocalDate;
import java.time.LocalTime;

import javafx.scene.control.ComboBox;

import uk.co.pelmedor.crm.contract.management.model.FaultyMeterFaultType;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.util.DFlowFieldValidator;

public class AgentFaultyMeterView extends AgentVisitView {
    private final ComboBox<FaultyMeterFaultType> faultTypeBox;
    private final LimitedTextArea descriptionArea;
    private final CrmCalendarPicker appointmentDatePicker;
    private final TimePicker earliestAppointmentTimeField;
    private final TimePicker latestAppointmentTimeField;

    public AgentFaultyMeterView() {
        faultTypeBox = new ComboBox<>();
        // Offers every enum constant and preselects POWER_LOSS, so the missing-type check below
        // only fires if the value is later set to null.
        faultTypeBox.getItems().setAll(FaultyMeterFaultType.values());
        faultTypeBox.setValue(FaultyMeterFaultType.POWER_LOSS);
        // Shows each fault by its description; the second argument is the text used for a null
        // value.
        faultTypeBox.setConverter(new SimpleStringConverter<>(fault -> fault.getDescription(), ""));

        descriptionArea = new LimitedTextArea();
        // Caps the description at 200 characters, and ALWAYS_SHOW keeps the length counter visible
        // while typing.
        descriptionArea.setCharacterRangeLimit(new IntegerRange(0, 200));
        descriptionArea.setLengthDisplayMode(LimitedTextArea.LengthDisplayMode.ALWAYS_SHOW);

        appointmentDatePicker = new CrmCalendarPicker();
        earliestAppointmentTimeField = new TimePicker();
        latestAppointmentTimeField = new TimePicker();

        SimpleFormView formView = new SimpleFormView();
        formView.addField("Fault type", faultTypeBox);
        formView.addField("Describe fault", descriptionArea);
        formView.addField("Appointment date", appointmentDatePicker);
        formView.addField("Earliest appointment time", earliestAppointmentTimeField);
        formView.addField("Latest appointment time", latestAppointmentTimeField);

        // Each check re-runs when its dependsOn property changes and reads that value back from
        // the context by the same key; immediateClear drops a stale message as soon as the
        // property changes.
        getValidator().createCheck()
                .decorates(faultTypeBox)
                .dependsOn("faultType", faultTypeBox.valueProperty())
                .immediateClear()
                .withMethod(context -> {
                    FaultyMeterFaultType type = context.get("faultType");
                    if (type == null) {
                        context.error("Missing fault type");
                    }
                });

        getValidator().createCheck()
                .decorates(descriptionArea)
                .dependsOn("description", descriptionArea.textProperty())
                .immediateClear()
                .withMethod(context -> {
                    final String description = context.get("description");
                    // Hands the description rule to the shared DFlowFieldValidator under the field
                    // name description, and posts its message only when the result is an error.
                    DFlowFieldValidator.ValidationResult validationResult = DFlowFieldValidator.ofJ0012("description").validate(description);
                    if (validationResult.isError()) {
                        context.error(validationResult.errorMsg());
                    }
                });

        getValidator().createCheck()
                .decorates(appointmentDatePicker)
                .dependsOn("date", appointmentDatePicker.valueProperty())
                .immediateClear()
                .withMethod(context -> {
                    LocalDate date = context.get("date");
                    // Today passes because isBefore is strict, while yesterday fails; now() uses
                    // the system clock in its default time zone.
                    if (date == null) {
                        context.error("Missing date");
                    } else if (date.isBefore(LocalDate.now())) {
                        context.error("Appointment date is in the past");
                    }
                });

        getValidator().createCheck()
                .decorates(earliestAppointmentTimeField)
                .dependsOn("earliest", earliestAppointmentTimeField.timeProperty())
                .immediateClear()
                .withMethod(context -> {
                    LocalTime earliest = context.get("earliest");
                    if (earliest == null) {
                        context.error("Missing earliest appointment time");
                    }
                });

        getValidator().createCheck()
                .decorates(latestAppointmentTimeField)
                .dependsOn("latest", latestAppointmentTimeField.timeProperty())
                .immediateClear()
                .withMethod(context -> {
                    LocalTime earliest = context.get("latest");
                    if (earliest == null) {
                        context.error("Missing latest appointment time");
                    }
                });

        // Decorates both time pickers but compares only when both times are set, leaving blanks to
        // the single-field checks; equal times pass, while earliest 10:00 with latest 09:00 gives
        // the interval error.
        getValidator().createCheck()
                .decorates(earliestAppointmentTimeField)
                .decorates(latestAppointmentTimeField)
                .dependsOn("earliest", earliestAppointmentTimeField.timeProperty())
                .dependsOn("latest", latestAppointmentTimeField.timeProperty())
                .immediateClear()
                .withMethod(context -> {
                    LocalTime earliest = context.get("earliest");
                    LocalTime latest = context.get("latest");
                    if (earliest != null && latest != null) {
                        if (earliest.isAfter(latest)) {
                            context.error("Invalid appointment time interval");
                        }
                    }
                });

        setCenter(formView);
    }

    /**
     * Returns whatever the combo box holds, which is null only if the value was cleared.
     */
    public FaultyMeterFaultType getFaultType() {
        return faultTypeBox.getValue();
    }

    /**
     * Trims surrounding whitespace, so "  no display  " is returned as "no display"; the
     * 200-character limit applies to the untrimmed text.
     */
    public String getDescription() {
        return descriptionArea.getText().trim();
    }

    public LocalDate getDate() {
        return appointmentDatePicker.getValue();
    }

    public LocalTime getEarliestTime() {
        return earliestAppointmentTimeField.getTime();
    }

    public LocalTime getLatestTime() {
        return latestAppointmentTimeField.getTime();
    }
}
