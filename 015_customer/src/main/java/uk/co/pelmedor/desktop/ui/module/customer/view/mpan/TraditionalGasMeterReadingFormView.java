/*
 * Holds the values of the enter-reading dialog as JavaFX properties and builds a one-page form
 * whose fields are bound to them, so callers fill and read the form only through these properties.
 * The constructor builds the form and fills the reading-type choices. A caller then sets the
 * register map, date, previous readings and supply start date before showing the form, and reads
 * them back on submit. The previous-readings list drives a label naming the date of the latest
 * earlier reading. As a singleton, the instance keeps these values between openings unless the
 * caller resets them.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.property.MapProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.GasMeterReadingSource;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.CustomNodeField;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.GasMeterReadingField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class TraditionalGasMeterReadingFormView extends FormView {

    @Inject
    public TraditionalGasMeterReadingFormView(CrmShell shell) {
        // Java runs the field initializers below right after this `super` call, so the properties
        // that `createForm` binds already exist even though they are declared after the
        // constructor.
        super(shell);
        setForm(createForm());
        setShowHelpTextForFields(false);
        setFieldLabelPosition(Side.LEFT);

        // Adds one choice per `GasMeterReadingSource` constant, in declaration order, labelled
        // with its description and identified by its constant name.
        for (GasMeterReadingSource type : GasMeterReadingSource.values()) {
             Value value =  Value.create().withLabel(type.getDescription()).withId(type.name());
             getReadingTypeList().add(value);
        }
        // The first source is preselected; with no constants, `getFirst` would throw.
        setReadingType(getReadingTypeList().getFirst());
    }

    /**
     * Filled by the caller; each change recomputes the latest-reading label.
     */
    private final ObservableList<TraditionalGasMeterReading> previousReadings = FXCollections.observableArrayList();

    public ObservableList<TraditionalGasMeterReading> getPreviousReadings() {
        return previousReadings;
    }

    private final StringProperty additionalInformation = new SimpleStringProperty(this, "additionalInformation");

    public String getAdditionalInformation() {
        return additionalInformation.get();
    }

    public StringProperty additionalInformationProperty() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation.set(additionalInformation);
    }

    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date");

    public LocalDate getDate() {
        return date.get();
    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date.set(date);
    }


    /**
     * Maps each meter register to its entered reading and is bound to the reading field. The
     * backing map starts as a new observable hash map, and `setRegisterReadings` swaps in a
     * different one.
     */
    private final MapProperty<MeterRegister, Long> registerReadings = new SimpleMapProperty<>(this, "registerReadings", FXCollections.observableHashMap());

    public ObservableMap<MeterRegister, Long> getRegisterReadings() {
        return registerReadings.get();
    }

    public MapProperty<MeterRegister, Long> registerReadingsProperty() {
        return registerReadings;
    }

    public void setRegisterReadings(ObservableMap<MeterRegister, Long> registerReadings) {
        this.registerReadings.set(registerReadings);
    }


    /**
     * Options for the type dropdown, filled once by the constructor.
     */
    private final ObservableList<Value> readingTypeList = FXCollections.observableArrayList();

    public ObservableList<Value> getReadingTypeList() {
        return readingTypeList;
    }

    private final ObjectProperty<Value> readingType = new SimpleObjectProperty<>(this, "readingType");

    public Value getReadingType() {
        return readingType.get();
    }

    public ObjectProperty<Value> readingTypeProperty() {
        return readingType;
    }

    public void setReadingType(Value readingType) {
        this.readingType.set(readingType);
    }


    /**
     * A plain field rather than a property, so the form does not react when it changes. The
     * controller uses it to keep the default date from falling before the supply start.
     */
    private ZonedDateTime supplyStartDate;

    private Form createForm() {

        return Form.create()
                   .withId("add.traditional.meter.reading")
                   .withPages(
                           createPage()
                   );
    }

    private Page createPage() {
        return Page.create()
                   .withId("default.page")
                   .withLabelWidth(120)
                   .withSections(createSection());
    }

    /**
     * Five fields in display order: date, type dropdown, register reading, optional multiline
     * information and the latest-reading label. The first three are required, and the date field
     * takes the initial focus.
     */
    private Section createSection() {
        return Section.create()
                      .withId("default.section")
                      .withFields(
                              DateField.create()
                                       .withId("date")
                                       .withLabel("Date")
                                       .withRequired(true)
                                       .withRequestingFocus(true)
                                       .withValueProperty(dateProperty()),

                              SingleValueChoiceField.create()
                                                    .withId("reading.type")
                                                    .withLabel("Type")
                                                    .withRequired(true)
                                                    .withType(SingleValueChoiceField.Type.DROPDOWN)
                                                    .withOptions(readingTypeList)
                                                    .withValueProperty(readingType),

                              GasMeterReadingField.create()
                                                .withId("register.reading")
                                                .withLabel("Reading")
                                                .withRequired(true)
                                                .withValueProperty(registerReadings),
                              TextField.create()
                                       .withId("additionalInformation")
                                       .withLabel("Information")
                                       .withValueProperty(additionalInformationProperty())
                                       .withRequired(false)
                                       .withMultiline(true),
                              CustomNodeField.create()
                                             .withId("latest.reading")
                                             .withLabel(" ")
                                             .withRequired(false)
                                             .withNode(createPreviousNode())
                      );
    }

    /**
     * The label starts empty and is only filled once `previousReadings` fires an invalidation, as
     * happens when the caller runs `setAll`. The listener stays attached to the list for the
     * lifetime of this view.
     */
    private Node createPreviousNode() {
        Label lastReadingLabel = new Label();
        lastReadingLabel.getStyleClass().add("last-reading-label");

        InvalidationListener updateLabelListener = it -> {
            updateLatestReadingsLabel(lastReadingLabel);
        };
        previousReadings.addListener(updateLabelListener);

        return lastReadingLabel;
    }

    /**
     * Only the date part is shown, using the short date formatter. An empty list, or one whose
     * readings all lack a timestamp, gives the no-readings text.
     */
    private void updateLatestReadingsLabel(Label lastReadingLabel) {
        // The latest reading is the one with the greatest reading timestamp. Readings with a null
        // timestamp are skipped.
        Optional<TraditionalGasMeterReading> latestReadingOptional = getPreviousReadings().stream().filter(r -> r.getReadingDateAndTime() != null).max(Comparator.comparing(TraditionalGasMeterReading::getReadingDateAndTime));

        if (latestReadingOptional.isEmpty()) {
            lastReadingLabel.setText("No previous readings found.");
        } else if (latestReadingOptional.isPresent()) {
            TraditionalGasMeterReading latestReading = latestReadingOptional.get();
            lastReadingLabel.setText("Latest reading on " + DateTimeFormatters.Date.SHORT_FORMATTER.format(latestReading.getReadingDateAndTime()));
        }
    }

    /**
     * Must be set before the caller compares the default date with it, since `getSupplyStartDate`
     * returns null until then.
     */
    public void setSupplyStartDate(ZonedDateTime date) {
        this.supplyStartDate = date;
    }

    public ZonedDateTime getSupplyStartDate() {
        return supplyStartDate;

    }
}
