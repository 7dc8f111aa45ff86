/*
 * Form that collects a name and a description for a new product contract. Each text field is bound
 * to a StringProperty of this view, so once the form closes, the caller reads the values through
 * getName and getDescription. The name field is required and takes focus; the description is
 * optional and spans six rows.
 */
package uk.co.pelmedor.desktop.ui.module.product.contract;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class CreatePCDForm extends FormView {

    @Inject
    public CreatePCDForm(CrmShell shell) {
        super(shell);
        // createForm reads nameProperty and descriptionProperty; this works because field
        // initializers run before the constructor body, so both properties already exist here.
        setForm(createForm());
        setShowHelpTextForFields(false);
        setFieldLabelPosition(Side.LEFT);
    }

    /**
     * Holds the value the user types into the required "pcd.name" field.
     */
    private final StringProperty name = new SimpleStringProperty(this, "name");

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    private final StringProperty description = new SimpleStringProperty(this, "description");

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    /**
     * withCancellable(true) lets the user close the form without entering anything.
     */
    public Form createForm() {
        return Form.create()
                .withId("create.pcd")
                .withCancellable(true)
                .withPages(createMainPage());
    }

    private Page createMainPage() {
        // The label width of 220 leaves room for the "Contract description" label, since labels
        // sit to the left of the fields.
        return Page.create()
                .withId("main.page")
                .withTitle("Tariff Details")
                .withLabelWidth(220)
                .withSections(createMainSection());
    }

    private Section createMainSection() {
        return Section.create()
                .withId("main.section")
                .withFields(Lists.newArrayList(
                        TextField.create()
                                .withId("pcd.name")
                                .withLabel("Contract name")
                                .withDescription(Optional.of("Enter the name of the new contract."))
                                .withRequired(true)
                                .withRequestingFocus(true)
                                .withValueProperty(nameProperty()),
                        TextField.create()
                                .withId("pcd.description")
                                .withLabel("Contract description")
                                .withDescription(Optional.of("Enter a description for the new contract."))
                                .withRequired(false)
                                .withMultiline(true)
                                .withNumberOfRows(6)
                                .withValueProperty(descriptionProperty())
                ));
    }
}
