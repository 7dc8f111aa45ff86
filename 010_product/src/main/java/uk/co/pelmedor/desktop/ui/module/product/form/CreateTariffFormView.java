/*
 * Builds a three-page form for creating an electricity or gas tariff and keeps the answers in
 * JavaFX properties and one observable list, which callers read back through getters. Each field
 * is given one of these properties, or the shared list, so the form and this view share that
 * state. Choice fields hold generic Value items, and listeners set up in the constructor map each
 * chosen id back to an enum or a Currency. The three date fields have checks that compare each
 * date with the others, and each date's listener re-fires the other two so their checks run again.
 */
package uk.co.pelmedor.desktop.ui.module.product.form;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Side;

import net.synedra.validatorfx.Check;

import uk.co.pelmedor.crm.product.management.model.BillingFrequency;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.SupplyDirection;
import uk.co.pelmedor.crm.product.management.model.TariffType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.CurrencyField;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.MultipleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Public getters and property accessors expose the entered tariff data. The enum answers are
 * derived from Value selections and exposed read-only, while text, dates, fees, currency and the
 * half-hour flag are writable properties shared with the form fields.
 */
public class CreateTariffFormView extends FormView {

    /**
     * Selects the form variant; only ELECTRICITY changes the field list, by adding the half-hour
     * charging choice to the billing section.
     */
    public enum TariffFormType {

        ELECTRICITY, GAS;

    }

    /**
     * Fixed for the view's lifetime and read while the billing section is built, so it must be set
     * before createForm runs.
     */
    private final TariffFormType type;
    /**
     * True only while shake is re-setting a date, so the date listeners that the re-set triggers
     * do not shake the other dates again and recurse without end.
     */
    private boolean shaking;

    /**
     * Field initializers, including those declared further down, run after super(shell) returns
     * and before this body, so every property used here already exists.
     */
    public CreateTariffFormView(CrmShell shell, TariffFormType type) {
        super(shell);
        // Null is refused here, before createForm reads the type to decide on the half-hour field.
        this.type = Objects.requireNonNull(type);
        // The form is built once here; its fields are given this view's properties, so later edits
        // land directly in them.
        setForm(createForm());
        setShowHelpTextForFields(true);
        setFieldLabelPosition(Side.LEFT);

        // Each listener calls get on the Value property, reads its id and maps it with valueOf.
        // The ids are enum names set when the options are built, so choosing Export passes EXPORT
        // and the wrapper becomes SupplyDirection.EXPORT. The wrappers start at values that match
        // the initial Value ids, because the listeners run only on a change.
        supplyDirectionValue.addListener(it ->
                supplyDirection.set(SupplyDirection.valueOf(supplyDirectionValue.get().getId())));

        tariffTypeValue.addListener(it ->
                tariffType.set(TariffType.valueOf(tariffTypeValue.get().getId())));

        customerTypeValue.addListener(it ->
                customerType.set(CustomerType.valueOf(customerTypeValue.get().getId())));

        // Maps the dropdown id to a Currency: GBP is taken from Locale.UK and EUR by its code. The
        // currency property is also handed to the exit fees field, so switching here changes the
        // currency that field works with.
        currencyValue.addListener(it -> {
                    switch (currencyValue.get().getId()) {
                        case "GBP":
                            currency.set(Currency.getInstance(Locale.UK));
                            break;
                        case "EUR":
                            currency.set(Currency.getInstance("EUR"));
                            break;
                        // Any other id leaves the current currency unchanged.
                        default:
                            break;
                    }
                }
        );

        // The date checks compare against the other dates through getters. For example, moving the
        // start past the end makes the end date's check report an error only once salesEndDate
        // fires again, which this shake causes.
        salesStartDate.addListener(it -> {
            if (!shaking) {
                shake(salesEndDateProperty());
                shake(productExpirationDateProperty());
                }
            }
        );

        // The start check reads the end date through a getter, and so does the expiration check,
        // so both of those dates are re-fired when the end changes.
        salesEndDate.addListener(it -> {
            if (!shaking) {
                shake(salesStartDateProperty());
                shake(productExpirationDateProperty());
            }
        });

        productExpirationDate.addListener(it -> {
            if (!shaking) {
                shake(salesStartDateProperty());
                shake(salesEndDateProperty());
            }
        });
    }

    // Re-sets the same value via a temporary one so the property fires and the related date checks run again.
    private void shake(ObjectProperty<LocalDate> property) {
        // The flag is raised before the first set, so the two sets below reach this property's own
        // listener with shaking true, and that listener returns without shaking anything.
        shaking = true;
        // The held date is saved first, null included, so exactly that value is restored.
        LocalDate endDate = property.get();
        // Listeners see LocalDate.MIN briefly between the two sets; it differs from any held value
        // except MIN itself.
        property.set(LocalDate.MIN);
        property.set(endDate);
        // Lowered only after the restore, so a later edit by the user is again passed on to the
        // other dates.
        shaking = false;
    }

    /**
     * Only the supplyDirectionValue listener writes this wrapper, and outside code reads it only
     * through the getter below.
     */
    private final ReadOnlyObjectWrapper<SupplyDirection> supplyDirection = new ReadOnlyObjectWrapper<>(this,
            "supplyDirection", SupplyDirection.IMPORT);

    public SupplyDirection getSupplyDirection() { return supplyDirection.get(); }

    /**
     * Starts at FIXED, matching the initial id of tariffTypeValue; the listener keeps it in step
     * after that, and outside code observes it through tariffTypeProperty.
     */
    private final ReadOnlyObjectWrapper<TariffType> tariffType = new ReadOnlyObjectWrapper<>(this,
            "tariffType", TariffType.FIXED);

    public TariffType getTariffType() { return tariffType.get(); }

    public ReadOnlyObjectProperty<TariffType> tariffTypeProperty() {
        return tariffType.getReadOnlyProperty();
    }

    /**
     * Starts empty rather than null; the name field is marked required and edits this same
     * property.
     */
    private final StringProperty productName = new SimpleStringProperty(this,
            "productName", "");

    public String getProductName() { return productName.get(); }

    public StringProperty productNameProperty() { return productName; }

    private final StringProperty productDescription = new SimpleStringProperty(this,
            "productDescription", "");

    public String getProductDescription() { return productDescription.get(); }

    public StringProperty productDescriptionProperty() { return productDescription; }

    /**
     * Starts at DOMESTIC, matching customerTypeValue, and follows that value's id afterwards.
     */
    private final ReadOnlyObjectWrapper<CustomerType> customerType = new ReadOnlyObjectWrapper<>(
            this, "customerType", CustomerType.DOMESTIC);

    public CustomerType getCustomerType() { return customerType.get(); }

    public ReadOnlyObjectProperty<CustomerType> customerTypeProperty() {
        return customerType.getReadOnlyProperty();
    }

    /**
     * LocalDate.now() is read once, when the view is constructed. The start defaults to today, the
     * sales end to one year later and the expiration to two years later, and these pass all three
     * date checks on the day the form opens.
     */
    private final ObjectProperty<LocalDate> salesStartDate = new SimpleObjectProperty<>(this,
            "salesStart", LocalDate.now());

    public LocalDate getSalesStartDate() { return salesStartDate.get(); }

    public ObjectProperty<LocalDate> salesStartDateProperty() { return salesStartDate; }

    public void setSalesStartDate(LocalDate salesStartDate) {
        this.salesStartDate.set(salesStartDate);
    }

    private final ObjectProperty<LocalDate> salesEndDate = new SimpleObjectProperty<>(this,
            "salesEndDate", LocalDate.now().plusYears(1));

    public LocalDate getSalesEndDate() { return salesEndDate.get(); }

    public ObjectProperty<LocalDate> salesEndDateProperty() { return salesEndDate; }

    public void setSalesEndDate(LocalDate salesEndDate) {
        this.salesEndDate.set(salesEndDate);
    }

    private final ObjectProperty<LocalDate> productExpirationDate = new SimpleObjectProperty<>(this,
            "productExpirationDate", LocalDate.now().plusYears(2));

    public LocalDate getProductExpirationDate() { return productExpirationDate.get(); }

    public ObjectProperty<LocalDate> productExpirationDateProperty() { return productExpirationDate; }

    public void setProductExpirationDate(LocalDate productExpirationDate) {
        this.productExpirationDate.set(productExpirationDate);
    }

    private final BooleanProperty chargePerHalfHour = new SimpleBooleanProperty(this,
            "chargePerHalfHour", false);

    public boolean isChargePerHalfHour() { return chargePerHalfHour.get(); }

    public BooleanProperty chargePerHalfHourProperty() { return chargePerHalfHour; }

    public void setChargePerHalfHour(boolean chargePerHalfHour) {
        this.chargePerHalfHour.set(chargePerHalfHour);
    }

    /**
     * A boxed Double starting at 0.0, edited by the currency field together with the currency
     * property.
     */
    private final ObjectProperty<Double> exitFees = new SimpleObjectProperty<>(this,
            "exitFees", 0.0);

    public Double getExitFees() { return exitFees.get(); }

    public ObjectProperty<Double> exitFeesProperty() { return exitFees; }

    public void setExitFees(Double exitFees) {
        this.exitFees.set(exitFees);
    }

    /**
     * Handed to the billing frequency field as its value, so the selected options are read from
     * here; getBillingFrequencies converts them to enums.
     */
    private final ObservableList<Value> frequencyList = FXCollections.observableArrayList();

    public ObservableList<Value> getFrequencyList() { return frequencyList; }

    /**
     * Starts as the currency of Locale.UK, which matches the GBP id that currencyValue starts
     * with.
     */
    private final ObjectProperty<Currency> currency = new SimpleObjectProperty<>(this,
            "currency", Currency.getInstance(Locale.UK));

    public Currency getCurrency() { return currency.get(); }

    public ObjectProperty<Currency> currencyProperty() { return currency; }

    public void setCurrency(Currency currency) {
        this.currency.set(currency);
    }

    /**
     * The initial id is the enum name FIXED, the same id the Fixed option uses, and the listener
     * maps every later id back with valueOf.
     */
    private final ObjectProperty<Value> tariffTypeValue = new SimpleObjectProperty<>(this,
            "tariffTypeValue", Value.create().withId(TariffType.FIXED.name()).withLabel("Fixed"));

    /**
     * The initial id here is IMPORT, matching the starting value of the supplyDirection wrapper.
     * The wrapper follows this value on each change.
     */
    private final ObjectProperty<Value> supplyDirectionValue = new SimpleObjectProperty<>(this,
            "supplyDirectionValue", Value.create().withId(SupplyDirection.IMPORT.name()).withLabel("Import"));

    /**
     * Its initial id and label are built the same way as the DOMESTIC option in the customer type
     * field.
     */
    private final ObjectProperty<Value> customerTypeValue = new SimpleObjectProperty<>(this,
            "customerTypeValue", Value.create().withId(CustomerType.DOMESTIC.name()).withLabel(CustomerType.DOMESTIC.getLabel()));

    /**
     * GBP here matches both the first dropdown option and the default of the currency property.
     */
    private final ObjectProperty<Value> currencyValue = new SimpleObjectProperty<>(this,
            "currencyValue", Value.create().withId("GBP").withLabel("GBP"));

    /**
     * Pages appear in the listed order: details, sale dates, then billing; the form is marked
     * cancellable. Each call builds new pages and fields, but all of them are bound to the same
     * properties of this view.
     */
    public Form createForm() {
        return Form.create()
                .withId("create.tariff")
                .withCancellable(true)
                .withPages(
                        createMainPage(),
                        createLifeSpanPage(),
                        createBillingPage()
                );
    }

    /**
     * The details page holds a single section; the lifespan page uses the same label width of 220,
     * and the billing page uses 200.
     */
    private Page createMainPage() {
        return Page.create()
                .withId("main.page")
                .withTitle("Tariff Details")
                .withLabelWidth(220)
                .withSections(
                        createProductDetailsSection()
                );
    }

    private Page createLifeSpanPage() {
        return Page.create()
                .withId("lifespan.page")
                .withTitle("Sale and Expiration Dates")
                .withLabelWidth(220)
                .withSections(
                        createLifeSpanSection()
                );
    }

    private Page createBillingPage() {
        return Page.create()
                .withId("billing.page")
                .withTitle("Billing Details")
                .withLabelWidth(200)
                .withSections(
                        createProductBillingSection()
                );
    }

    /**
     * Five fields in display order: name, a multiline description of six rows, and three button
     * rows for direction, tariff type and customer type. Each option id is an enum name, so the
     * constructor listeners can map it back with valueOf. The customer type labels come from the
     * enum's getLabel.
     */
    private Section createProductDetailsSection() {
        return Section.create()
                .withId("main.section")
                .withFields(
                        Lists.newArrayList(
                                TextField.create()
                                        .withId("product.name")
                                        .withLabel("Product name")
                                        .withHelpText("Enter a **unique name** for the product.")
                                        .withDescription(Optional.of("Enter the name of the new product."))
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withValueProperty(productName),
                                TextField.create()
                                        .withId("product.description")
                                        .withLabel("Product description")
                                        .withHelpText("Describe the product in **detail**.")
                                        .withDescription(Optional.of("Enter a description for the new product."))
                                        .withRequired(true)
                                        .withMultiline(true)
                                        .withNumberOfRows(6)
                                        .withValueProperty(productDescription),
                                SingleValueChoiceField.create()
                                        .withId("direction.type")
                                        .withLabel("Direction")
                                        .withHelpText("Specify whether this is an **import** or an **export** tariff.")
                                        .withRequired(true)
                                        .withType(SingleValueChoiceField.Type.BUTTONS)
                                        .withOrientation(Orientation.HORIZONTAL)
                                        .withOptions(
                                                FXCollections.observableArrayList(
                                                        Value.create()
                                                                .withId(SupplyDirection.IMPORT.name())
                                                                .withLabel("Import")
                                                                .withIcon(CrmIcon.IMPORT_CIRCLE),
                                                        Value.create()
                                                                .withId(SupplyDirection.EXPORT.name())
                                                                .withLabel("Export")
                                                                .withIcon(CrmIcon.EXPORT_CIRCLE)
                                                )
                                        )
                                        .withValueProperty(supplyDirectionValue),
                                SingleValueChoiceField.create()
                                        .withId("tariff.type")
                                        .withLabel("Tariff type")
                                        .withHelpText("Select the **type** of the tariff. Choose between fixed, variable," +
                                                " standard, or online tariff.")
                                        .withRequired(true)
                                        .withType(SingleValueChoiceField.Type.BUTTONS)
                                        .withOrientation(Orientation.HORIZONTAL)
                                        .withOptions(
                                                FXCollections.observableArrayList(
                                                        Value.create()
                                                                .withId(TariffType.FIXED.name())
                                                                .withLabel("Fixed")
                                                                .withIcon(CrmIcon.FIXED_TARIFF),
                                                        Value.create()
                                                                .withId(TariffType.VARIABLE.name())
                                                                .withLabel("Variable")
                                                                .withIcon(CrmIcon.VARIABLE_TARIFF),
                                                        Value.create()
                                                                .withId(TariffType.STANDARD.name())
                                                                .withLabel("Standard")
                                                                .withIcon(CrmIcon.STANDARD_TARIFF),
                                                        Value.create()
                                                                .withId(TariffType.ONLINE.name())
                                                                .withLabel("Online")
                                                                .withIcon(CrmIcon.ONLINE_TARIFF)
                                                )
                                        )
                                        .withValueProperty(tariffTypeValue),
                                SingleValueChoiceField.create()
                                        .withId("customer.type")
                                        .withLabel("Customer type")
                                        .withHelpText("Select for which **type** of customer this tariff can be used.")
                                        .withRequired(true)
                                        .withType(SingleValueChoiceField.Type.BUTTONS)
                                        .withOrientation(Orientation.HORIZONTAL)
                                        .withOptions(
                                                FXCollections.observableArrayList(
                                                        Value.create()
                                                                .withId(CustomerType.DOMESTIC.name())
                                                                .withLabel(CustomerType.DOMESTIC.getLabel())
                                                                .withIcon(CrmIcon.RESIDENTIAL),
                                                        Value.create()
                                                                .withId(CustomerType.NON_DOMESTIC.name())
                                                                .withLabel(CustomerType.NON_DOMESTIC.getLabel())
                                                                .withIcon(CrmIcon.COMMERCIAL)
                                                )
                                        )
                                        .withValueProperty(customerTypeValue)
                        )
                );
    }

    /**
     * Each date field carries its own check, and each check reads the other dates through this
     * view's getters rather than through its context. This is why the constructor listeners
     * re-fire the other dates.
     */
    private Section createLifeSpanSection() {
        return Section.create()
                .withId("lifespan.section")
                .withFields(
                        Lists.newArrayList(
                                DateField.create()
                                        .withId("sales.start.date")
                                        .withLabel("Sales start date")
                                        .withHelpText("Enter the date when this tariff will **start being sold**.")
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withCheck(createdStartDateValidator())
                                        .withValueProperty(salesStartDate),

                                DateField.create()
                                        .withId("sales.end.date")
                                        .withLabel("Sales end date")
                                        .withHelpText("Enter the date when this tariff will **end being sold**." +
                                                " This date has to be **after** the sales start date.")
                                        .withRequired(true)
                                        .withCheck(createdEndDateValidator())
                                        .withValueProperty(salesEndDate),

                                DateField.create()
                                        .withId("product.expiration.date")
                                        .withLabel("Product expiration date")
                                        .withHelpText("Enter the date when this tariff will **expire**." +
                                                " This date has to be **after** the sales end date.")
                                        .withRequired(true)
                                        .withCheck(createdExpirationDateValidator())
                                        .withValueProperty(productExpirationDate)
                                )
                        );
    }

    /**
     * Reads the start date from the check context under the field id. A null start skips both
     * tests, and a null end skips only the comparison, so a start before today fails even when no
     * end date is set. Starting yesterday with the end a year ahead reports only the past-date
     * error.
     */
    private Consumer<Check.Context> createdStartDateValidator() {
        return (context) -> {
            LocalDate startDate = context.get("sales.start.date");
            if (startDate != null) {
                LocalDate endDate = getSalesEndDate();
                if (endDate != null) {
                    // isAfter is strict, so a start equal to the end is not an error in this
                    // check.
                    if (startDate.isAfter(endDate)) {
                        context.error("Sales start date must be before or equal to sales end date.");
                    }
                }

                // LocalDate.now() is read each time the check runs, so today is taken from the
                // clock at check time, not at construction.
                if (startDate.isBefore(LocalDate.now())) {
                    context.error("Sales start date can not be in the past.");
                }
            }
        };
    }

    /**
     * Stricter than the start check. With start and end both today, the start check passes but
     * this one reports an error, because isAfter is false for equal dates. Together the two checks
     * require the end to be at least one day after the start.
     */
    private Consumer<Check.Context> createdEndDateValidator() {
        return (context) -> {
            LocalDate endDate = context.get("sales.end.date");
            if (endDate != null) {
                LocalDate startDate = getSalesStartDate();
                if (startDate != null) {
                    if (!endDate.isAfter(startDate)) {
                        context.error("Sales end date must be after sales start date.");
                    }
                }
            }
        };
    }

    /**
     * Requires the expiration to be strictly later than the sales end; it is not compared with the
     * start date or with today. A null expiration or end date passes.
     */
    private Consumer<Check.Context> createdExpirationDateValidator() {
        return (context) -> {
            LocalDate expirationDate = context.get("product.expiration.date");
            if (expirationDate != null) {
                LocalDate endDate = getSalesEndDate();
                if (endDate != null) {
                    if (!expirationDate.isAfter(endDate)) {
                        context.error("Expiration date must be after sales end date.");
                    }
                }
            }
        };
    }

    /**
     * The field list is built step by step because one field depends on the tariff kind: currency,
     * billing frequency, the half-hour choice for electricity only, then exit fees.
     */
    private Section createProductBillingSection() {

        List<Field<?, ?>> fields = new ArrayList<>();

        fields.add(
                SingleValueChoiceField.create()
                        .withId("currency")
                        .withLabel("Currency")
                        .withHelpText("Select which **currency** will be used to **bill** for this tariff.")
                        .withRequired(true)
                        .withRequestingFocus(true)
                        .withType(SingleValueChoiceField.Type.DROPDOWN)
                        .withOptions(
                            FXCollections.observableArrayList(
                                    Value.create().withId("GBP").withLabel("GBP"),
                                    Value.create().withId("EUR").withLabel("EURO")
                            )
                        )
                        .withValueProperty(currencyValue)
        );

        // Uses withValue with the shared list instead of a value property; the options come from
        // createFrequencyOptions, one per BillingFrequency constant.
        fields.add(MultipleValueChoiceField.create()
                .withId("billing.frequency")
                .withLabel("Billing Frequency")
                .withHelpText("Choose **when** / **how often** the customer will be billed for this tariff.")
                .withRequired(true)
                .withType(MultipleValueChoiceField.Type.SIMPLE)
                .withOrientation(Orientation.HORIZONTAL)
                .withOptions(createFrequencyOptions())
                .withValue(frequencyList)
        );

        // For GAS this field is not added, so chargePerHalfHour keeps its false default or
        // whatever value a caller set.
        if (type.equals(TariffFormType.ELECTRICITY)) {

            fields.add(YesNoField.create()
                    .withId("charge.half.hour")
                    .withLabel("Charge per half hour")
                    .withHelpText("Choose whether the customer will be billed for this tariff on a **half-hourly basis**.")
                    .withRequired(true)
                    .withValueProperty(chargePerHalfHour)
            );
        }

        // Gets the same currency property that the currency dropdown listener updates, so the fee
        // field follows the chosen currency.
        fields.add(
                CurrencyField.create()
                .withId("exit.fees")
                .withLabel("Exit fees")
                .withHelpText("Enter the exit fees amount.")
                .withRequired(true)
                .withCurrencyProperty(currency)
                .withValueProperty(exitFees)
        );

        return Section.create()
                .withId("billing.section")
                .withFields(fields);
    }

    /**
     * Returns a new list with one Value per BillingFrequency constant, in the enum's declaration
     * order, each using the constant's name as its id.
     */
    private ObservableList<Value> createFrequencyOptions() {

        ObservableList<Value> values = FXCollections.observableArrayList();
        Value value;

        // This loop variable named type hides the field type inside the loop; here it is a
        // BillingFrequency, not the tariff kind.
        for (BillingFrequency type : BillingFrequency.values()) {

            value = Value.create().withId(type.name());

            // The result of withLabel is assigned back, so the labelled Value is the one added to
            // the list.
            switch (type) {

                case HOURLY:
                    value = value.withLabel("Hourly");
                    break;
                case DAILY:
                    value = value.withLabel("Daily");
                    break;
                case MONTHLY:
                    value = value.withLabel("Monthly");
                    break;
                case QUARTERLY:
                    value = value.withLabel("Quarterly");
                    break;
                case WEEKLY:
                    value = value.withLabel("Weekly");
                    break;
                // A constant with no case here keeps only its id.
                default:
                    break;

            }

            values.add(value);

        }

        return values;

    }

    /**
     * Converts the selected Values back to enums in list order. The ids are constant names from
     * createFrequencyOptions, so valueOf finds them. No selection gives an empty list, and the
     * result is a new list rather than a view of the selection.
     */
    public List<BillingFrequency> getBillingFrequencies() {

        return frequencyList.stream()
                .map(value -> BillingFrequency.valueOf(value.getId()))
                .collect(Collectors.toList());

    }

}
