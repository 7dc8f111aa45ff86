/*
 * A form for entering a traditional electricity meter reading. The fields are a date, a
 * reading-type dropdown, per-register values, free text and a label summarising earlier readings.
 * Each field is bound to a property or collection of this view, so callers set and read values
 * through the accessors rather than through the controls. The reading field and the summary label
 * share the previousReadings and multipliers instances, and the label is rebuilt whenever either
 * of them changes. The registers map, keyed by register id, is read only when the label is
 * rebuilt, to find each register's current multiplier.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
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
import uk.co.pelmedor.crm.user.management.service.model.LocalMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.CustomNodeField;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterReadingField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class TraditionalElectricityMeterReadingFormView extends FormView {

  @Inject
  public TraditionalElectricityMeterReadingFormView(CrmShell shell) {
    super(shell);
    // Instance field initializers run before this constructor body, so the properties and
    // collections createForm binds to already exist.
    setForm(createForm());
    setShowHelpTextForFields(false);
    setFieldLabelPosition(Side.LEFT);
    Value readingType1 = Value.create()
        .withLabel(ReadingType.C.getDescription())
        .withId("C");
    Value readingType2 = Value.create()
        .withLabel(ReadingType.P.getDescription())
        .withId("P");
    Value readingType3 = Value.create()
        .withLabel(ReadingType.D.getDescription())
        .withId("D");
    getReadingTypeList().setAll(readingType1, readingType2, readingType3);
    setReadingType(readingType1);
  }

  /**
   * No listener watches this map. Replacing it or changing its entries does not refresh the
   * summary label until previousReadings or multipliers changes.
   */
  private ObservableMap<String,MeterRegister> registers = FXCollections.observableHashMap();

  public ObservableMap<String,MeterRegister> getRegisters() {
    return registers;
  }

  public void setRegisters(ObservableMap<String,MeterRegister> registers) {
    this.registers = registers;
  }

  /**
   * Already passed to the reading field and given a listener when the form is built, so the setter
   * copies the supplied entries into this instance rather than replacing it.
   */
  private ObservableMap<MeterRegister,Integer> multipliers = FXCollections.observableHashMap();

  public ObservableMap<MeterRegister,Integer> getMultipliers() {
    return multipliers;
  }

  /**
   * Passing the same instance is ignored, since clearing it first would also empty the source.
   * Clearing and refilling the map notifies the multipliers listener, so the summary label is
   * rebuilt.
   */
  public void setMultipliers(ObservableMap<MeterRegister,Integer> multipliers) {
    if (multipliers != this.multipliers) {
      this.multipliers.clear();
      this.multipliers.putAll(multipliers);
    }
  }

  /**
   * Final because the reading field and the label listener keep this exact list; callers change
   * its contents in place.
   */
  private final ObservableList<TraditionalMeterReading> previousReadings = FXCollections.observableArrayList();

  public ObservableList<TraditionalMeterReading> getPreviousReadings() {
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
   * Bound as the reading field's value. setRegisterReadings swaps the wrapped map inside this
   * property rather than the property itself.
   */
  private final MapProperty<MeterRegister, Long> registerReadings =
      new SimpleMapProperty<>(this, "registerReadings", FXCollections.observableHashMap());

  public ObservableMap<MeterRegister, Long> getRegisterReadings() {
    return registerReadings.get();
  }

  public MapProperty<MeterRegister, Long> registerReadingsProperty() {
    return registerReadings;
  }

  public void setRegisterReadings(ObservableMap<MeterRegister, Long> registerReadings) {
    this.registerReadings.set(registerReadings);
  }

  private final ObservableList<Value> readingTypeList = FXCollections.observableArrayList();

  public ObservableList<Value> getReadingTypeList() {
    return readingTypeList;
  }

  private final ObjectProperty<Value> readingType = new SimpleObjectProperty<>(this, "readingType");

  /**
   * Only stored and returned by its accessors in this class.
   */
  private ZonedDateTime supplyStartDate;

  public Value getReadingType() {
    return readingType.get();
  }

  public ObjectProperty<Value> readingTypeProperty() {
    return readingType;
  }

  public void setReadingType(Value readingType) {
    this.readingType.set(readingType);
  }

  private Form createForm() {
    return Form.create()
        .withId("add.traditional.meter.reading")
        .withPages(
            createPage());
  }

  private Page createPage() {
    return Page.create()
        .withId("default.page")
        .withLabelWidth(120)
        .withSections(createSection());
  }

  /**
   * The date property is both the date field's value and the reading field's reference date, so
   * picking a date also updates what the reading field compares against.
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
                .withValueProperty(date),
            SingleValueChoiceField.create()
                .withId("reading.type")
                .withLabel("Type")
                .withRequired(true)
                .withType(SingleValueChoiceField.Type.DROPDOWN)
                .withOptions(readingTypeList)
                .withValueProperty(readingType),
            ElectricityMeterReadingField.create()
                .withId("register.reading")
                .withLabel("Reading")
                .withRequired(true)
                .withPreviousReadings(previousReadings)
                .withReferenceDateProperty(date)
                .withMultipliers(multipliers)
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
   * The label is filled once straight away so it shows a summary before any change arrives. The
   * parameter type on the first lambda and the cast on the second both pick the
   * InvalidationListener overload of addListener.
   */
  private Node createPreviousNode() {
    Label lastReadingLabel = new Label();
    lastReadingLabel.getStyleClass().add("last-reading-label");
    lastReadingLabel.setWrapText(true);
    previousReadings.addListener((Observable it) -> updateLatestReadingsLabel(lastReadingLabel));
    updateLatestReadingsLabel(lastReadingLabel);
    multipliers.addListener((InvalidationListener) (it) -> updateLatestReadingsLabel(lastReadingLabel));
    return lastReadingLabel;
  }

  /**
   * Shows the highest active previous reading of each register in the given label.
   */
  private void updateLatestReadingsLabel(Label lastReadingLabel) {
    Map<String, Long> valueMap = new HashMap<>();
    Map<String, String> dateMap = new HashMap<>();
    // loop over all existing readings and identify registers with higher values
    for (TraditionalMeterReading reading : getPreviousReadings()) {
      // Readings whose local status is not ACTIVE are left out of the summary entirely.
      if (reading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE)) {
        List<RegisterReading> registerReadings = reading.getRegisterReadings();
        for (RegisterReading rr : registerReadings) {
          String registerId = rr.getRegisterId();
          MeterRegister meterRegister = getRegisters().get(registerId);
          if (meterRegister != null) {
            String registerMultiplier = meterRegister.getRegisterMultiplier();
            // A register reading counts only if its multiplier text equals the register's current
            // one; two nulls also count as equal.
            if (Objects.equals(rr.getRegisterMultiplier(), registerMultiplier)) {
              // The value is truncated to a long before comparing, so 4521.9 is shown as 4521.
              long registerReading = (long) rr.getRegisterReading();
              // The default of 0 and the strict comparison mean zero or negative values are never
              // shown, and of equal values the first one met is kept.
              if (registerReading > valueMap.getOrDefault(registerId, 0L)) {
                valueMap.put(registerId, registerReading);
                if (rr.getReadingDateTime() != null)
                  dateMap.put(registerId, DateTimeFormatters.Date.SHORT_FORMATTER.format(rr.getReadingDateTime().toLocalDate()));
              }
            }
          }
          else {
            // One register id missing from the registers map replaces the whole summary with this
            // error and stops processing.
            lastReadingLabel.setText("Error when calculating last readings. Meter not found, ID = " + registerId);
            return;
          }
        }
      }
    }

    if (valueMap.isEmpty()) {
      lastReadingLabel.setText("No previous readings found.");
    }
    else {
      List<String> ids = new ArrayList<>(valueMap.keySet());
      // Ids are sorted as text, so "10" comes before "2".
      ids.sort(Comparator.comparing(String::toString));
      // For example, registers 1 and 2 would produce "Latest readings: Register 1 = 4521 (date),
      // Register 2 = 880", and the date part is left out where none was recorded.
      lastReadingLabel.setText("Latest readings: " + ids.stream().map(id -> "Register " + id + " = " + valueMap.get(id) + (dateMap.containsKey(id) ? " (" + dateMap.get(id) + ")" : "")).collect(Collectors.joining(", ")));
    }
  }

  /**
   * Only stores the value; nothing in this class reads it apart from the getter.
   */
  public void setSupplyStartDate(ZonedDateTime date) {
    supplyStartDate = date;
  }

  public ZonedDateTime getSupplyStartDate() {
    return supplyStartDate;
  }
}
