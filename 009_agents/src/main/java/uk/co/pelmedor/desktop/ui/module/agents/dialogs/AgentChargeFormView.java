/*
 * A form for entering one agent charge: a name, a charge type chosen from AgentChargeType, and an
 * amount without VAT. The constructor builds a single page with one section of three required
 * fields, and binds each field to a JavaFX property declared lower in the class. The form
 * therefore edits those properties in place, and callers preset or read values through the getters
 * and setters. Labels are placed left of the fields and help text is shown.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import jakarta.inject.Inject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.contract.management.model.AgentChargeType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.CurrencyField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;

public class AgentChargeFormView extends FormView {

    /*
     * Constructor
     */
    @Inject
    public AgentChargeFormView(CrmShell shell) {
        super(shell);

        // createForm passes the property objects to the fields. They are already non-null here
        // because instance field initializers run after super(shell) and before the rest of this
        // constructor body.
        setForm(createForm());

        setFieldLabelPosition(Side.LEFT);
        // Turns on display of the help text that each field in createForm defines.
        setShowHelpTextForFields(true);
        setPrefWidth(900);
    }

    /*
     * Private Implementation
     */
    private Form createForm() {
        // Fields appear in the order listed: name, charge type, then total. The name field carries
        // withRequestingFocus, and the dropdown offers every AgentChargeType value through
        // EnumStringConverter.
        return Form.create()
                .withPages(Page.create()
                        .withId("default")
                        .withTitle("Charges")
                        .withLabelWidth(200)
                        .withSections(Section.create()
                                .withId("default")
                                .withTitle("")
                                .withFields(

                                        TextField.create()
                                                .withLabel("Charge Name")
                                                .withHelpText("Enter the **name** of the charge, for example \"Setup Fee\".")
                                                .withRequired(true)
                                                .withRequestingFocus(true)
                                                .withValueProperty(nameProperty()),

                                        SingleChoiceField.<AgentChargeType>create()
                                                .withLabel("Charge Type")
                                                .withHelpText("Select the **type** of the fee, for example \"Service Fee Per Day\" or \"Rental Charge Per Day\".")
                                                .withRequired(true)
                                                .withConverter(new EnumStringConverter<>())
                                                .withType(SingleChoiceField.Type.DROPDOWN)
                                                .withOptions(AgentChargeType.values())
                                                .withValueProperty(typeProperty()),

                                        CurrencyField.create()
                                                .withLabel("Total without VAT")
                                                .withHelpText("Enter the total charge amount without the VAT tax.")
                                                .withRequired(true)
                                                .withValueProperty(totalWithoutVATProperty())

                                        )));
    }

    /*
     * Properties
     */
    private final StringProperty name = new SimpleStringProperty(this, "name");

    /**
     * name has no initial value, so this returns null until the user types a name or setName is
     * called.
     */
    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }



    /**
     * Defaults to SERVICE_FEE_PER_DAY, so the required dropdown holds a value before the user
     * picks one, and getType returns that value for an untouched form.
     */
    private final ObjectProperty<AgentChargeType> type = new SimpleObjectProperty<>(this, "type", AgentChargeType.SERVICE_FEE_PER_DAY);

    public AgentChargeType getType() {
        return type.get();
    }

    public ObjectProperty<AgentChargeType> typeProperty() {
        return type;
    }

    public void setType(AgentChargeType type) {
        this.type.set(type);
    }



    /**
     * A boxed Double that defaults to 0.0 rather than null, so getTotalWithoutVAT returns 0.0 for
     * an untouched form. setTotalWithoutVAT still accepts null.
     */
    private final ObjectProperty<Double> totalWithoutVAT = new SimpleObjectProperty<>(this, "totalWithoutVAT", 0.0);

    public Double getTotalWithoutVAT() {
        return totalWithoutVAT.get();
    }

    public ObjectProperty<Double> totalWithoutVATProperty() {
        return totalWithoutVAT;
    }

    public void setTotalWithoutVAT(Double totalWithoutVAT) {
        this.totalWithoutVAT.set(totalWithoutVAT);
    }

}
