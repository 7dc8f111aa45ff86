/*
 * Builds a one-page, one-section form for an installation appointment: a required date, a required
 * earliest and latest time, and optional free text. Each form field is bound to one of this view's
 * JavaFX properties. Edits made in the form and calls to the setters therefore change the same
 * value, and the getters return whatever the user last entered. The constructor sets help-text
 * display and left-side labels, then installs the form.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.time.LocalDate;
import java.time.LocalTime;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.DFlowMessageField;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TimeField;

public class InstallCheckMeterFormView extends FormView {

    /**
     * Instance field initializers run after super(shell) returns and before the rest of this body.
     * So the properties handed to createFields are already created when setForm runs, even though
     * they are declared lower in the class.
     */
    public InstallCheckMeterFormView(CrmShell shell) {
        super(shell);
        setShowHelpTextForFields(true);
        setFieldLabelPosition(Side.LEFT);
        setForm(createForm());
    }

    /**
     * The form nests one page, which holds one section, which holds all fields. The 250 label
     * width is set on the page, so it covers every field.
     */
    private Form createForm() {
        return Form.create()
                   .withId("install.meter.check")
                   .withPages(Page.create()
                                  .withLabelWidth(250)
                                  .withId("default")
                                  .withSections(Section.create()
                                                       .withId("default")
                                                       .withFields(createFields())));
    }

    /**
     * Each field gets its value property passed in, so the form edits that property directly. Only
     * the date field asks for initial focus. Only the information field is optional.
     */
    private Field<?, ?>[] createFields() {
        return new Field<?, ?>[]{
                DateField.create()
                         .withId("appointment.date")
                         .withLabel("Appointment date")
                         .withRequired(true)
                         .withValueProperty(appointmentDate)
                         .withHelpText("Enter a date for this appointment.")
                         .withRequestingFocus(true),
                TimeField.create()
                         .withId("earliest.time")
                         .withLabel("Earliest time")
                         .withRequired(true)
                         .withValueProperty(earliestAppointmentTime)
                         .withHelpText("What is the **earliest** time when the installation can happen?"),
                TimeField.create()
                         .withId("latest.time")
                         .withLabel("Latest time")
                         .withRequired(true)
                         .withValueProperty(latestAppointmentTime)
                         .withHelpText("What is the **latest** time when the installation can happen?"),
                DFlowMessageField.create()
                                 .withId("additional.information")
                                 .withLabel("Information")
                                 .withRequired(false)
                                 .withValueProperty(additionalInformation)
                                 .withHelpText("Enter any additional information that could be of relevance for this appointment.")
        };
    }

    /**
     * Starts as null, and stays null until the user types something or the setter is called.
     */
    private final StringProperty additionalInformation = new SimpleStringProperty();

    /**
     * The default is the day after the current system date at the moment of construction. For
     * example, a view built on a Monday proposes Tuesday.
     */
    private final ObjectProperty<LocalDate> appointmentDate = new SimpleObjectProperty<>(LocalDate.now()
                                                                                                 .plusDays(1));

    /**
     * Together with the next line, this gives a default window from 07:00 to 16:00. Nothing here
     * checks that the earliest time stays before the latest.
     */
    private final ObjectProperty<LocalTime> earliestAppointmentTime = new SimpleObjectProperty<>(LocalTime.of(7, 0, 0));
    private final ObjectProperty<LocalTime> latestAppointmentTime   = new SimpleObjectProperty<>(LocalTime.of(16, 0, 0));

    public String getAdditionalInformation() {
        return additionalInformation.get();
    }

    /**
     * Returns the same instance that is bound to the form, so listeners added here see user edits.
     */
    public StringProperty additionalInformationProperty() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation.set(additionalInformation);
    }

    public LocalDate getAppointmentDate() {
        return appointmentDate.get();
    }

    public ObjectProperty<LocalDate> appointmentDateProperty() {
        return appointmentDate;
    }

    public void setAppointmentDate(LocalDate appointmentDate) {
        this.appointmentDate.set(appointmentDate);
    }

    public LocalTime getEarliestAppointmentTime() {
        return earliestAppointmentTime.get();
    }

    public ObjectProperty<LocalTime> earliestAppointmentTimeProperty() {
        return earliestAppointmentTime;
    }

    public void setEarliestAppointmentTime(LocalTime earliestAppointmentTime) {
        this.earliestAppointmentTime.set(earliestAppointmentTime);
    }

    public LocalTime getLatestAppointmentTime() {
        return latestAppointmentTime.get();
    }

    public ObjectProperty<LocalTime> latestAppointmentTimeProperty() {
        return latestAppointmentTime;
    }

    public void setLatestAppointmentTime(LocalTime latestAppointmentTime) {
        this.latestAppointmentTime.set(latestAppointmentTime);
    }
}
