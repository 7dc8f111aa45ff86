/*
 * Builds a two-page form for entering a new product's name, description and customer type, plus
 * its sales start, sales end and expiration dates. Each entry is exposed as a JavaFX property. The
 * form model binds each field to one of these properties, so user input lands in them directly and
 * callers read the results through the getters. A listener turns the choice field's selected value
 * into a customer type enum. The three date fields check each other, and listeners re-notify the
 * other two dates whenever one changes, so their checks run again against the new value.
 */
package uk.co.pelmedor.desktop.ui.module.product.form;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Orientation;
import javafx.geometry.Side;

import net.synedra.validatorfx.Check;

import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * The date properties are shared between the fields and the validators: each validator reads its
 * own field's value from the check context but reads the other dates from these properties.
 */
public class CreateProductFormView extends FormView {

    /**
     * True only while shake is running; the date listeners test it so that the writes made by
     * shake do not start another round of shaking.
     */
    private boolean shaking;

    /**
     * Creates a new create product form.
     *
     * @param shell  the application shell.
     */
    @Inject
    public CreateProductFormView(CrmShell shell) {
        super(shell);
        // Field initializers have already run by this point, because they execute after
        // super(shell) returns and before the constructor body, so createForm binds the fields to
        // real property objects rather than null.
        this.setForm(createForm());
        this.setShowHelpTextForFields(false);
        this.setFieldLabelPosition(Side.LEFT);

        // The cast picks the InvalidationListener overload of addListener. Option ids are enum
        // constant names, so valueOf maps them back: choosing the commercial button gives id
        // "NON_DOMESTIC" and customerType becomes NON_DOMESTIC. Any new option must use an enum
        // name as its id, or valueOf throws IllegalArgumentException.
        customerTypeValue.addListener((InvalidationListener) it -> customerType.set(CustomerType.valueOf(this.customerTypeValue.get().getId())));

        // When one date changes, the other dates are shaken so that their checks run again.
        this.salesStartDate.addListener((InvalidationListener) it -> {
            // Example: the user changes the start date, so this listener shakes the end date. The
            // end date's listener then fires with shaking true and does nothing, which stops the
            // three listeners from calling each other without end.
            if (!shaking) {
                shake(salesEndDateProperty());
                shake(productExpirationDateProperty());
            }
        });

        // Same pattern as the start date: an end-date edit re-runs the start check, which compares
        // against the end date, and the expiration check, which does too.
        this.salesEndDate.addListener((InvalidationListener) it -> {
            if (!shaking) {
                shake(salesStartDateProperty());
                shake(productExpirationDateProperty());
            }
        });
        this.productExpirationDate.addListener((InvalidationListener) it -> {
            if (!shaking) {
                shake(salesStartDateProperty());
                shake(salesEndDateProperty());
            }
        });
    }

    /**
     * Briefly changes the value of the given property and restores it, so that
     * anything observing the property is notified while the value stays the same.
     */
    private void shake(ObjectProperty<LocalDate> property) {
        // Set before either write, so the notifications from both writes are ignored by the date
        // listeners.
        shaking = true;
        LocalDate endDate = property.get();
        // Passing through LocalDate.MIN makes each set a real change, so observers and checks are
        // notified. Setting the same date again would not count as a change. A null date is
        // restored as null.
        property.set(LocalDate.MIN);
        property.set(endDate);
        // Reset after the value is restored, so later user edits trigger shaking again.
        shaking = false;
    }

    /**
     * Defines the product name that the form fills in.
     */
    private final StringProperty productName = new SimpleStringProperty(this, "productName");

    public String getProductName() {
        return productName.get();
    }

    public StringProperty productNameProperty() {
        return productName;
    }

    /**
     * Defines the product description that the form fills in.
     */
    private final StringProperty productDescription = new SimpleStringProperty(this, "productDescription");

    public String getProductDescription() {
        return productDescription.get();
    }

    public StringProperty productDescriptionProperty() {
        return productDescription;
    }

    /**
     * Defines the customer type of the product that the form fills in.
     */
    private final ReadOnlyObjectWrapper<CustomerType> customerType = new ReadOnlyObjectWrapper<>(this, "customerType", CustomerType.DOMESTIC);

    public CustomerType getCustomerType() {
        return customerType.get();
    }

    /**
     * Callers get a read-only view. The value changes only through the customerTypeValue listener
     * in the constructor, and it starts at DOMESTIC to match that property's default.
     */
    public ReadOnlyObjectProperty<CustomerType> customerTypeProperty() {
        return customerType.getReadOnlyProperty();
    }

    /**
     * Defines the date when the product will be available for sales
     */
    private final ObjectProperty<LocalDate> salesStartDate = new SimpleObjectProperty<>(this, "salesStart", LocalDate.now());

    /**
     * The default is the date the view was built. The defaults of today, one year ahead and two
     * years ahead pass all three checks. The start check compares against the current date each
     * time it runs, so a view left open past midnight holds a start date in the past.
     */
    public LocalDate getSalesStartDate() {
        return salesStartDate.get();
    }

    public ObjectProperty<LocalDate> salesStartDateProperty() {
        return salesStartDate;
    }

    /**
     * A programmatic set fires the same listener as a user edit, so the other two dates are shaken
     * as well.
     */
    public void setSalesStartDate(LocalDate salesStartDate) {
        this.salesStartDate.set(salesStartDate);
    }

    /**
     * Defines the date when the product will no longer be available for sales
     */
    private final ObjectProperty<LocalDate> salesEndDate = new SimpleObjectProperty<>(this, "salesEndDate", LocalDate.now().plusYears(1));

    public LocalDate getSalesEndDate() {
        return salesEndDate.get();
    }

    public ObjectProperty<LocalDate> salesEndDateProperty() {
        return salesEndDate;
    }

    public void setSalesEndDate(LocalDate salesEndDate) {
        this.salesEndDate.set(salesEndDate);
    }

    /**
     * Defines the date after which the product will no longer be provisioned.
     */
    private final ObjectProperty<LocalDate> productExpirationDate = new SimpleObjectProperty<>(this, "productExpirationDate", LocalDate.now().plusYears(2));

    public LocalDate getProductExpirationDate() {
        return productExpirationDate.get();
    }

    public ObjectProperty<LocalDate> productExpirationDateProperty() {
        return productExpirationDate;
    }

    public void setProductExpirationDate(LocalDate productExpirationDate) {
        this.productExpirationDate.set(productExpirationDate);
    }

    /**
     * Defines the customer type that the form fills in.
     * There is no getter for this property.
     */
    private final ObjectProperty<Value> customerTypeValue = new SimpleObjectProperty<>(this, "customerTypeValue",
        Value.create()
            .withId(CustomerType.DOMESTIC.name())
            .withLabel(CustomerType.DOMESTIC.getLabel()));

    /**
     * Creates the form
     *
     * @return the form to display.
     */
    public Form createForm() {
        // Pages appear in this order: product details first, then the dates.
        return Form.create()
            .withId("create.product")
            .withCancellable(true)
            .withPages(
                createMainPage(),
                createLifeSpanPage()
            );
    }

    private Page createMainPage() {
        return Page.create()
            .withId("main.page")
            .withTitle("Tariff Details")
            .withLabelWidth(220)
            .withSections(createProductDetailsSection());
    }

    private Page createLifeSpanPage() {
        return Page.create()
            .withId("lifespan.page")
            .withTitle("Sale and Expiration Dates")
            .withLabelWidth(220)
            .withSections(createLifeSpanSection());
    }

    private Section createProductDetailsSection() {
        return Section.create()
            .withId("main.section")
            .withFields(Lists.newArrayList(
                TextField.create()
                    .withId("product.name")
                    .withLabel("Product name")
                    .withDescription(Optional.of("Enter the name of the new product."))
                    .withRequired(true)
                    .withRequestingFocus(true)
                    .withValueProperty(productName),
                TextField.create()
                    .withId("product.description")
                    .withLabel("Product description")
                    .withDescription(Optional.of("Enter a description for the new product."))
                    .withRequired(true)
                    .withMultiline(true)
                    .withNumberOfRows(6)
                    .withValueProperty(productDescription),
                SingleValueChoiceField.create()
                    .withId("customer.type")
                    .withLabel("Customer type")
                    .withRequired(true)
                    .withType(SingleValueChoiceField.Type.BUTTONS)
                    .withOrientation(Orientation.HORIZONTAL)
                    .withOptions(FXCollections.observableArrayList(
                        Value.create()
                            .withId(CustomerType.DOMESTIC.name())
                            .withLabel(CustomerType.DOMESTIC.getLabel())
                            .withIcon(CrmIcon.RESIDENTIAL),
                        Value.create()
                            .withId(CustomerType.NON_DOMESTIC.name())
                            .withLabel(CustomerType.NON_DOMESTIC.getLabel())
                            .withIcon(CrmIcon.COMMERCIAL)))
                    .withValueProperty(customerTypeValue)
            ));
    }

    /**
     * Only the start date is required. The end and expiration dates may be left empty, and each
     * check skips any comparison against an empty date.
     */
    private Section createLifeSpanSection() {
        return Section.create()
            .withId("lifespan.section")
            .withFields(Lists.newArrayList(
                DateField.create()
                    .withId("sales.start.date")
                    .withLabel("Sales start date")
                    .withRequired(true)
                    .withRequestingFocus(true)
                    .withCheck(createdStartDateValidator())
                    .withValueProperty(salesStartDate),
                DateField.create()
                    .withId("sales.end.date")
                    .withLabel("Sales end date")
                    .withRequired(false)
                    .withCheck(createdEndDateValidator())
                    .withValueProperty(salesEndDate),
                DateField.create()
                    .withId("product.expiration.date")
                    .withLabel("Product expiration date")
                    .withRequired(false)
                    .withCheck(createdExpirationDateValidator())
                    .withValueProperty(productExpirationDate))
            );
    }

    private Consumer<Check.Context> createdStartDateValidator() {
        return context -> {
            // The key must match the "sales.start.date" field id in createLifeSpanSection. A
            // mismatched key would give no value here, so the check would never report an error.
            LocalDate startDate = context.get("sales.start.date");
            if (startDate != null) {
                LocalDate endDate = getSalesEndDate();
                // isAfter is strict, so a start equal to the end passes. A start of 2 March with
                // an end of 1 March fails.
                if (endDate != null && startDate.isAfter(endDate)) {
                    context.error("Sales start date must be before or equal to sales end date.");
                }
                // Compared with today's date at check time, so a start of today passes and
                // yesterday fails.
                if(startDate.isBefore(LocalDate.now())) {
                    context.error("Sales start date can not be in the past.");
                }
            }
        };
    }

    private Consumer<Check.Context> createdEndDateValidator() {
        return context -> {
            LocalDate endDate = context.get("sales.end.date");
            if(endDate != null) {
                LocalDate startDate = getSalesStartDate();
                // Using !isAfter also rejects an end equal to the start: a start and an end both
                // on 1 March fail here.
                if(startDate != null && !endDate.isAfter(startDate)) {
                    context.error("Sales end date must be after sales start date.");
                }
            }
        };
    }

    private Consumer<Check.Context> createdExpirationDateValidator() {
        return context -> {
            LocalDate expirationDate = context.get("product.expiration.date");
            if(expirationDate != null) {
                LocalDate endDate = getSalesEndDate();
                // Only the sales end date is compared, and the expiration must be strictly later.
                // With no end date, any expiration date passes.
                if(endDate != null && !expirationDate.isAfter(endDate)) {
                    context.error("Expiration date must be after sales end date.");
                }
            }
        };
    }
}
