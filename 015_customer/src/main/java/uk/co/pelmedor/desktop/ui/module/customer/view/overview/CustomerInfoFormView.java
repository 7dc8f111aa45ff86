/*
 * A form view for a customer's salutation, first name and last name. Each text field is given one
 * of this class's three StringProperty fields as its value property, so callers set and read the
 * values through the getters and setters. The constructor builds a one-page, one-section form with
 * labels on the left, 120 pixels wide.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import jakarta.inject.Inject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class CustomerInfoFormView extends FormView {

    @Inject
    public CustomerInfoFormView(CrmShell shell) {
        super(shell);
        // createForm reads the three properties declared below. Java runs instance field
        // initializers right after super(shell), so they already exist at this point.
        setForm(createForm());
        setFieldLabelPosition(Side.LEFT);
    }

    /**
     * Starts null until a caller or the form's text field sets it; the same holds for lastName and
     * salutation.
     */
    private final StringProperty firstName = new SimpleStringProperty();

    public String getFirstName() {
        return firstName.get();
    }

    public StringProperty firstNameProperty() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName.set(firstName);
    }

    private final StringProperty lastName = new SimpleStringProperty();

    public String getLastName() {
        return lastName.get();
    }

    public StringProperty lastNameProperty() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName.set(lastName);
    }

    private final StringProperty salutation = new SimpleStringProperty();

    public String getSalutation() {
        return salutation.get();
    }

    public StringProperty salutationProperty() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation.set(salutation);
    }

    /**
     * Identifies the form as "customer.basic.info" with a single page.
     */
    private Form createForm() {
        return Form.create()
                .withId("customer.basic.info")
                .withPages(createPage());
    }

    private Page createPage() {
        return Page.create()
                .withId("default.page")
                .withLabelWidth(120.0)
                .withSections(createSection());
    }

    private Section createSection() {

        // Salutation is the only field that requests focus, so the cursor starts there; all three
        // fields are required and single-line.
        Field salutationField = TextField.create()
                .withId("salutation")
                .withLabel("Salutation")
                .withHelpText("""
                        Enter the proper salutation / title for the customer, e.g. Mr. Mrs. etc...""")
                .withValueProperty(salutationProperty())
                .withRequestingFocus(true)
                .withRequired(true)
                .withMultiline(false);

        Field firstNameField = TextField.create()
                .withId("firstName")
                .withLabel("First Name")
                .withHelpText("""
                        Enter the **first name** of the customer.""")
                .withValueProperty(firstNameProperty())
                .withRequired(true)
                .withMultiline(false);

        Field lastNameField = TextField.create()
                .withId("lastName")
                .withLabel("Last Name")
                .withHelpText("""
                        Enter the **last name** of the customer.""")
                .withValueProperty(lastNameProperty())
                .withRequired(true)
                .withMultiline(false);

        // The fields are passed in the order salutation, first name, last name.
        return Section.create()
                .withId("default.section")
                .withFields(salutationField, firstNameField, lastNameField);

    }
    
}
