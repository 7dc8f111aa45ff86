/*
 * A form for editing a company's name and registration number. It builds a one-page, one-section
 * form whose two text fields are bound to this view's two string properties, so callers exchange
 * values only through those properties. Labels sit on the left in a 180-wide column, help text is
 * turned on for the fields, and neither field is required.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class CompanyInformationFormView extends FormView {

    @Inject
    public CompanyInformationFormView(CrmShell shell) {
        super(shell);
        // Safe here because field initializers run after super(shell) returns, so the properties
        // the form binds are no longer null at this point.
        setForm(createForm());
        setFieldLabelPosition(Side.LEFT);
        setPrefWidth(900);
        setShowHelpTextForFields(true);
    }

    /**
     * Bound to the name field, the one field marked to request focus.
     */
    private final StringProperty companyName = new SimpleStringProperty();

    public String getCompanyName() {
        return companyName.get();
    }

    public StringProperty companyNameProperty() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName.set(companyName);
    }

    private final StringProperty companyRegistrationNumber = new SimpleStringProperty();

    public String getCompanyRegistrationNumber() {
        return companyRegistrationNumber.get();
    }

    public StringProperty companyRegistrationNumberProperty() {
        return companyRegistrationNumber;
    }

    public void setCompanyRegistrationNumber(String companyRegistrationNumber) {
        this.companyRegistrationNumber.set(companyRegistrationNumber);
    }

    private Form createForm() {
        return Form.create()
            .withId("company.information")
            .withPages(createPage());
    }

    private Page createPage() {
        return Page.create()
            .withId("default.page")
            .withLabelWidth(180)
            .withSections(createSection());
    }

    /**
     * The ids "name" and "registration" tell the two fields apart within the section.
     */
    private Section createSection() {
        return Section.create()
            .withId("default.section")
            .withFields(
                TextField.create()
                    .withId("name")
                    .withHelpText("Enter the company **name**, e.g. \"ACME Limited\".")
                    .withLabel("Company Name")
                    .withValueProperty(companyNameProperty())
                    .withRequestingFocus(true)
                    .withRequired(false),
                TextField.create()
                    .withId("registration")
                    .withHelpText("Enter the company **registration number**, e.g. \"10508789\".")
                    .withLabel("Registration Number")
                    .withValueProperty(companyRegistrationNumberProperty())
                    .withRequired(false)
            );
    }
}
