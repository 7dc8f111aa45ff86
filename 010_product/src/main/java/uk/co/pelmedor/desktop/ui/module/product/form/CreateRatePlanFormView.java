package uk.co.pelmedor.desktop.ui.module.product.form;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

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

import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.SupplyType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Defines the form used to create a rate plan.
 */
public class CreateRatePlanFormView extends FormView {

    /**
     * Defines the type of supply of the product this rate plan will be part of.
     */
    private final SupplyType supplyType;

    /**
     * Creates a new view to create a rate plan.
     *
     * @param shell          the application shell.
     * @param supplyType the type of supply of the product that the rate plan will be part of.
     */
    public CreateRatePlanFormView(CrmShell shell, SupplyType supplyType) {
        super(shell);
        // The supply type is fixed for the life of the view and is never null.
        this.supplyType = Objects.requireNonNull(supplyType, "supply type can not be null");
        this.setForm(createForm());
        this.setShowHelpTextForFields(false);
        this.setFieldLabelPosition(Side.LEFT);

        // Copies the selected option into propertyType. Each option id is a PropertyType constant
        // name, so valueOf resolves it. An id that is not a constant name would throw.
        propertyTypeValue.addListener((InvalidationListener) it -> propertyType.set(PropertyType.valueOf(this.propertyTypeValue.get().getId())));
    }

    /**
     * Returns the supply type of the product that the selected rate plan will be part of.
     *
     * @return the supply type of the product this rate plan is part of.
     */
    public SupplyType getSupplyType() {
        return supplyType;
    }

    /**
     * Defines the rate plan name that the form fills in.
     */
    private final StringProperty ratePlanName = new SimpleStringProperty(this, "ratePlanName");

    public String getRatePlanName() {
        return ratePlanName.get();
    }

    public StringProperty ratePlanNameProperty() {
        return ratePlanName;
    }

    /**
     * Defines the rate plan description that the form fills in.
     */
    private final StringProperty ratePlanDescription = new SimpleStringProperty(this, "ratePlanDescription");

    public String getRatePlanDescription() {
        return ratePlanDescription.get();
    }

    public StringProperty ratePlanDescriptionProperty() {
        return ratePlanDescription;
    }

    /**
     * Defines the standing charge that the form fills in.
     */
    private final ObjectProperty<Double> standingCharge = new SimpleObjectProperty<>(this, "standingCharge");

    /**
     * May return null. The standing charge has no default value and is not bound to any field in
     * this form.
     */
    public Double getStandingCharge(){
        return standingCharge.get();
    }

    public ObjectProperty<Double> standingChargeProperty() {
        return standingCharge;
    }

    /**
     * Defines the property type that the form fills in.
     */
    private final ReadOnlyObjectWrapper<PropertyType> propertyType = new ReadOnlyObjectWrapper<>(this, "propertyType", PropertyType.DOMESTIC);

    public PropertyType getPropertyType() {
        return propertyType.get();
    }

    public ReadOnlyObjectProperty<PropertyType> propertyTypeProperty() {
        return propertyType.getReadOnlyProperty();
    }

    /**
     * Defines the property type that the form fills in.
     * There is no getter for this property.
     */
    private final ObjectProperty<Value> propertyTypeValue = new SimpleObjectProperty<>(this, "propertyTypeValue",
        Value.create()
            .withId(PropertyType.DOMESTIC.name())
            .withLabel("Flat Rate"));
        

    /**
     * Creates the form
     *
     * @return the form to display.
     */
    private Form createForm() {
        return Form.create()
            .withId("create.rate.plan")
            .withCancellable(true)
            .withPages(createPage());
    }

    private Page createPage() {
        return Page.create()
            .withId("main.page")
            .withTitle("Plan Details")
            .withLabelWidth(200)
            .withSections(createSection());
    }

    private Section createSection() {
        // The list order is the display order: name, description, then property type.
        List<Field<?,?>> fields = Lists.newArrayList(
            createNameField(),
            createDescriptionField(),
            createPropertyTypeField()
        );
        return Section.create()
            .withId("main.section")
            .withFields(fields);
    }

    private SingleValueChoiceField createPropertyTypeField() {
        return SingleValueChoiceField.create()
            .withId("rate.plan.property.type")
            .withLabel("Property type")
            .withRequired(true)
            .withType(SingleValueChoiceField.Type.BUTTONS)
            .withOrientation(Orientation.HORIZONTAL)
            .withOptions(FXCollections.observableArrayList(
                Value.create()
                    .withId(PropertyType.DOMESTIC.name())
                    .withLabel("Domestic")
                    .withIcon(CrmIcon.SMART_HOME),
                Value.create()
                    .withId(PropertyType.COMMERCIAL.name())
                    .withLabel("Commercial")
                    .withIcon(CrmIcon.LIST),
                Value.create()
                    .withId(PropertyType.ANY.name())
                    .withLabel("Any Type")))
            .withValueProperty(propertyTypeValue);
    }

    private TextField createDescriptionField() {
        return TextField.create()
            .withId("rate.plan.description")
            .withLabel("Plan description")
            .withRequired(true)
            .withValueProperty(ratePlanDescription)
            .withNumberOfRows(6)
            .withMultiline(true);
    }

    private TextField createNameField() {
        return TextField.create()
            .withId("rate.plan.name")
            .withLabel("Plan name")
            .withDescription(Optional.of("Enter the name of the new rate plan."))
            .withRequired(true)
            .withRequestingFocus(true)
            .withValueProperty(ratePlanName);
    }
}
