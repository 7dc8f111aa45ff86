/*
 * Builds an agent form for booking a meter investigation visit with just an appointment date and
 * an earliest/latest time window, placed as a SimpleFormView in the centre of the inherited
 * BorderPane. Four checks on the inherited validator cover a missing or past date, each missing
 * time, and a window whose start is after its end. Their messages surface in the base class's
 * bottom label. The getters return the raw picker values whether or not those checks pass.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.TimePicker;

import java.time.LocalDate;
import java.time.LocalTime;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;

public class AgentMeterInvestigationView extends AgentVisitView {
    private final CrmCalendarPicker appointmentDatePicker;
    private final TimePicker earliestAppointmentTimeField;
    private final TimePicker latestAppointmentTimeField;

    public AgentMeterInvestigationView() {
        appointmentDatePicker = new CrmCalendarPicker();
        earliestAppointmentTimeField = new TimePicker();
        latestAppointmentTimeField = new TimePicker();

        SimpleFormView simpleFormView = new SimpleFormView();
        simpleFormView.addField("Appointment date", appointmentDatePicker);
        simpleFormView.addField("Earliest appointment time", earliestAppointmentTimeField);
        simpleFormView.addField("Latest appointment time", latestAppointmentTimeField);

        // Reports a missing date first and only tests the past case for a set date; today is
        // accepted because isBefore is strict.
        getValidator().createCheck()
                .decorates(appointmentDatePicker)
                .dependsOn("date", appointmentDatePicker.valueProperty())
                .immediateClear()
                .withMethod(context -> {
                    LocalDate date = context.get("date");
                    if (date == null) {
                        context.error("Missing date");
                    } else if (date.isBefore(LocalDate.now())) {
                        context.error("Appointment date is in the past");
                    }
                });

        // immediateClear removes the old message as soon as the picker's time changes, before the
        // check runs again.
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

        // Runs the ordering test only when both times are set, so a blank field yields just its
        // own missing message; 08:00 to 12:00 passes, 12:00 to 08:00 fails, and equal times pass.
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
        setCenter(simpleFormView);
    }

    /**
     * Reads the picker directly, so a value that failed validation is returned unchanged.
     */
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
