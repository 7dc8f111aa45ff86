/*
 * Builds the agent form for booking a new meter installation: appointment date, earliest and
 * latest appointment times and a short description, in that order, in a SimpleFormView at the
 * centre of the inherited BorderPane. The constructor registers checks on the inherited validator
 * for the date, the description, each time, and the pair of times together. Their messages appear
 * in the base class's bottom label. Getters read the controls as they stand, whether or not the
 * checks pass.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.LimitedTextArea;
import com.dlsc.gemsfx.TimePicker;
import com.dlsc.gemsfx.util.IntegerRange;

import java.time.LocalDate;
import java.time.LocalTime;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.util.DFlowFieldValidator;

public class AgentNewMeterInstallationView extends AgentVisitView {
    private final CrmCalendarPicker appointmentDatePicker;
    private final TimePicker earliestAppointmentTimeField;
    private final TimePicker latestAppointmentTimeField;
    private final LimitedTextArea descriptionTextArea;

    public AgentNewMeterInstallationView() {
        appointmentDatePicker = new CrmCalendarPicker();
        earliestAppointmentTimeField = new TimePicker();
        latestAppointmentTimeField = new TimePicker();
        descriptionTextArea = new LimitedTextArea();
        // Limits the description to between 0 and 200 characters, so the control itself accepts an
        // empty text, and always shows the length counter.
        descriptionTextArea.setCharacterRangeLimit(new IntegerRange(0, 200));
        descriptionTextArea.setLengthDisplayMode(LimitedTextArea.LengthDisplayMode.ALWAYS_SHOW);

        SimpleFormView simpleFormView = new SimpleFormView();
        simpleFormView.addField("Appointment date", appointmentDatePicker);
        simpleFormView.addField("Earliest appointment time", earliestAppointmentTimeField);
        simpleFormView.addField("Latest appointment time", latestAppointmentTimeField);
        simpleFormView.addField("Description", descriptionTextArea);

        getValidator().createCheck()
                .decorates(appointmentDatePicker)
                .dependsOn("date", appointmentDatePicker.valueProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Missing and past dates get separate messages; today passes because isBefore
                    // is strict.
                    LocalDate date = context.get("date");
                    if (date == null) {
                        context.error("Missing date");
                    } else if (date.isBefore(LocalDate.now())) {
                        context.error("Appointment date is in the past");
                    }
                });

        getValidator().createCheck()
                .decorates(descriptionTextArea)
                .dependsOn("description", descriptionTextArea.textProperty())
                .immediateClear()
                .withMethod(context -> {
                    final String description = context.get("description");
                    // The shared DFlowFieldValidator rule from ofJ0012 decides validity; only an
                    // error result posts its message onto the text area.
                    DFlowFieldValidator.ValidationResult validationResult = DFlowFieldValidator.ofJ0012("description").validate(description);
                    if (validationResult.isError()) {
                        context.error(validationResult.errorMsg());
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

        // Compares the times only when both are set, so each blank picker reports just its own
        // missing message; for example 14:00 to 13:00 fails and 13:00 to 14:00 passes.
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
        // Placing the form in the centre leaves the bottom slot for the validation label set up in
        // AgentVisitView.
        setCenter(simpleFormView);
    }

    public LocalDate getDate() {
        return appointmentDatePicker.getValue();
    }

    /**
     * Like the other getters, returns the picker value without regard to the validator.
     */
    public LocalTime getEarliestTime() {
        return earliestAppointmentTimeField.getTime();
    }

    public LocalTime getLatestTime() {
        return latestAppointmentTimeField.getTime();
    }

    /**
     * Returns the text exactly as typed, including any surrounding whitespace.
     */
    public String getDescription() {
        return descriptionTextArea.getText();
    }
}
