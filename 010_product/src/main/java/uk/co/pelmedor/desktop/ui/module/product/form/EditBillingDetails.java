/*
 * Builds a one-page billing form whose fields depend on the product type given to the constructor,
 * and binds each field to a JavaFX property of this view. The currency dropdown writes a Value
 * into currencyValue, and a listener copies that Value's id into a read-only string, so callers
 * read a code such as "GBP" rather than the Value. Selected billing frequencies are Values whose
 * ids are BillingFrequency constant names, and getBillingFrequencies turns them back into the
 * enum.
 */
package uk.co.pelmedor.desktop.ui.module.product.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.product.management.model.BillingFrequency;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.CurrencyField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.MultipleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;

public class EditBillingDetails extends FormView {

  /**
   * These two instances are both the dropdown's options and the Values that setCurrency selects.
   */
  public static final Value GBP = Value.create().withId("GBP").withLabel("GBP");
  public static final Value EURO = Value.create().withId("EURO").withLabel("EURO");

  public static enum ProductType { ELECTRICITY, GAS, DEVICE, SUBSCRIPTION }

  private final ProductType type;

  public EditBillingDetails(CrmShell shell, ProductType type) {
    super(shell);

    // Checked before createForm runs, so a null type fails here rather than inside the switch that
    // picks the fields.
    this.type = Objects.requireNonNull(type);

    // Instance field initialisers have already run at this point, so the properties declared
    // further down exist when the fields bind to them.
    setForm(createForm());
    setShowHelpTextForFields(false);
    setFieldLabelPosition(Side.LEFT);

    // Copies the id of each newly selected Value into the read-only currency code; until the first
    // change the code keeps its initial "GBP".
    currencyValue.addListener((InvalidationListener) observable -> currency.set(currencyValue.get().getId()));
  }

  private final BooleanProperty chargePerHalfHour = new SimpleBooleanProperty(this, "chargePerHalfHour", false);

  public boolean isChargePerHalfHour() {
    return chargePerHalfHour.get();
  }

  public BooleanProperty chargePerHalfHourProperty() {
    return chargePerHalfHour;
  }

  public void setChargePerHalfHour(boolean chargePerHalfHour) {
    this.chargePerHalfHour.set(chargePerHalfHour);
  }

  private final ObjectProperty<Double> exitFees = new SimpleObjectProperty<>(this, "exitFees", 0d);

  public Double getExitFees() {
    return exitFees.get();
  }

  public ObjectProperty<Double> exitFeesProperty() {
    return exitFees;
  }

  public void setExitFees(Double exitFees) {
    this.exitFees.set(exitFees);
  }


  /**
   * Callers get only the read-only view; the listener on currencyValue is what writes it.
   */
  private final ReadOnlyStringWrapper currency = new ReadOnlyStringWrapper(this, "currency", GBP.getId());

  public ReadOnlyStringProperty currencyProperty() {
    return currency.getReadOnlyProperty();
  }

  public String getCurrency() {
    return currency.get();
  }

  private final ObservableList<Value> frequencyList = FXCollections.observableArrayList();

  public ObservableList<Value> getFrequencyList() {
    return frequencyList;
  }

  /**
   * Accepts only the exact codes "GBP" and "EURO": any other string throws
   * IllegalArgumentException, and null throws NullPointerException from the switch. Setting the
   * Value fires the listener, which updates the currency code.
   */
  public void setCurrency(String currencyCode) {
    switch (currencyCode) {
      case "GBP" : currencyValue.set(GBP); break;
      case "EURO": currencyValue.set(EURO); break;
      default: throw new IllegalArgumentException("unknown currency code: " + currencyCode);
    }
  }

  /**
   * Starts as a separate Value with id "GBP", which agrees with the currency string's initial
   * value.
   */
  private final ObjectProperty<Value> currencyValue = new SimpleObjectProperty<>(this, "currencyValue",
      Value.create().withId("GBP").withLabel("GBP"));

  public Form createForm() {
    return Form.create()
        .withId("edit.billing.details")
        .withCancellable(true)
        .withPages(createBillingPage())
    ;
  }

  private Page createBillingPage() {
    return Page.create()
        .withId("billing.page")
        .withTitle("Billing Details")
        .withLabelWidth(200)
        .withSections(
            createProductBillingSection()
        )
    ;
  }

  private Section createProductBillingSection() {

    SingleValueChoiceField currencyField = SingleValueChoiceField.create()
        .withId("currency")
        .withLabel("Currency")
        .withRequired(true)
        .withRequestingFocus(true)
        .withType(SingleValueChoiceField.Type.DROPDOWN)
        .withOptions(FXCollections.observableArrayList(GBP, EURO))
        .withValueProperty(currencyValue)
    ;

    MultipleValueChoiceField billingFrequencyField = MultipleValueChoiceField.create()
        .withId("billing.frequency")
        .withLabel("Billing Frequency")
        .withRequired(true)
        .withType(MultipleValueChoiceField.Type.SIMPLE)
        .withOrientation(Orientation.HORIZONTAL)
        .withOptions(createFrequencyOptions())
        .withValue(frequencyList)
    ;

    CurrencyField exitFeesField = CurrencyField.create()
        .withId("exit.fees")
        .withLabel("Exit fees")
        .withRequired(true)
        .withValueProperty(exitFees)
    ;

    YesNoField halfHourBilling = YesNoField.create()
        .withId("charge.half.hour")
        .withLabel("Charge per half hour")
        .withRequired(true)
        .withValueProperty(chargePerHalfHour)
    ;

    // The order of adding gives the order of fields in the section: ELECTRICITY gets currency,
    // frequency, half-hour charging and exit fees, and GAS gets the same without half-hour
    // charging.
    List<Field<?, ?>> fields = new ArrayList<>();
    switch (type) {
      case ELECTRICITY:
        fields.add(currencyField);
        fields.add(billingFrequencyField);
        fields.add(halfHourBilling);
        fields.add(exitFeesField);
        break;
      case GAS:
        fields.add(currencyField);
        fields.add(billingFrequencyField);
        fields.add(exitFeesField);
        break;
      // These types show only the currency, so frequency, exit fees and half-hour charging keep
      // their current values, by default an empty list, 0 and false.
      case DEVICE:
      case SUBSCRIPTION:
        fields.add(currencyField);
    }

    return Section.create()
        .withId("billing.section")
        .withFields(fields)
        ;
  }

  /**
   * Creates one Value per BillingFrequency constant, in declaration order. The id is the constant
   * name and the label comes from the switch, so a constant with no case here gets no label.
   */
  private ObservableList<Value> createFrequencyOptions() {
    ObservableList<Value> values = FXCollections.observableArrayList();
    for (BillingFrequency type : BillingFrequency.values()) {
      Value value = Value.create().withId(type.name());
      switch (type) {
        case HOURLY: value = value.withLabel("Hourly"); break;
        case DAILY: value = value.withLabel("Daily"); break;
        case MONTHLY: value = value.withLabel("Monthly"); break;
        case QUARTERLY: value = value.withLabel("Quarterly"); break;
        case WEEKLY: value = value.withLabel("Weekly"); break;
      }
      values.add(value);
    }
    return values;
  }

  /**
   * Maps each selected Value back with valueOf on its id. For example, ids "MONTHLY" and "WEEKLY"
   * give [MONTHLY, WEEKLY].
   */
  public List<BillingFrequency> getBillingFrequencies() {
    return frequencyList.stream()
        .map(value -> BillingFrequency.valueOf(value.getId()))
        .collect(Collectors.toList());
  }

}
