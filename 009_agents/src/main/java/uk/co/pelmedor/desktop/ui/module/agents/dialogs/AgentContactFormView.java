/*
 * A form for adding a contact to an agent: a required name plus an email address, a phone number
 * and a mobile number, none of which is marked required. The constructor builds one page with one
 * section whose four fields bind directly to the string properties below. Values typed in the form
 * show up in the properties, and values set on the properties show up in the form. Callers preset
 * and read the contact through the getters and setters. Labels sit left of the fields, with help
 * text shown.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import jakarta.inject.Inject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.EmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.PhoneNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class AgentContactFormView extends FormView {

    /*
     * Constructor
     */

    @Inject
    public AgentContactFormView(CrmShell shell) {
        super(shell);

        // Safe to call here because the property fields used by createForm are initialized after
        // super(shell) and before this line runs.
        setForm(createForm());

        setFieldLabelPosition(Side.LEFT);
        setShowHelpTextForFields(true);
        setPrefWidth(900);
    }


    /*
     * Private Implementation
     */

    private Form createForm() {
        // Only the name is marked required. The email and both phone fields leave withRequired
        // unset, so the builder default applies. The two PhoneNumberFields differ only in expected
        // type: FIXED_LINE_OR_MOBILE for the main number and MOBILE for the mobile number. How a
        // number of the wrong kind is handled is left to PhoneNumberField.
        return Form.create()
                .withPages(Page.create()
                        .withTitle("Contact")
                        .withId("default")
                        .withLabelWidth(200)
                        .withSections(Section.create()
                                .withId("default")
                                .withTitle("")
                                .withFields(

                                        TextField.create()
                                                .withLabel("Contact Name")
                                                .withHelpText("Enter the **name** of the contact to add, for example \"John Doe\".")
                                                .withRequired(true)
                                                .withRequestingFocus(true)
                                                .withValueProperty(nameProperty()),

                                        EmailField.create()
                                                .withLabel("Email Address")
                                                .withHelpText("The contact's **email address**, e.g. john.doe@company.uk.co.")
                                                .withValueProperty(emailProperty()),

                                        PhoneNumberField.create()
                                                .withLabel("Phone Number")
                                                .withHelpText("The **phone number** of the contact, e.g. \"+44 (0)20 7123 4567\" (UK).")
                                                .withExpectedPhoneNumberType(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)
                                                .withValueProperty(phoneNumberProperty()),

                                        PhoneNumberField.create()
                                                .withLabel("Mobile Number")
                                                .withHelpText("The **mobile** phone number of the contact, e.g. \"+44 (0)7911 123456\" (UK).")
                                                .withExpectedPhoneNumberType(PhoneNumberUtil.PhoneNumberType.MOBILE)
                                                .withValueProperty(mobileNumberProperty())


                                )));
    }

    /*
     * Properties
     */
    private final StringProperty name = new SimpleStringProperty(this, "name");
    /**
     * All four properties start null and are written only by their bound fields or by the setters,
     * so each getter can return null for a field left blank.
     */
    public String getName() { return name.get(); }
    public StringProperty nameProperty() { return name; }
    public void setName(String name) { this.name.set(name); }

    /**
     * Receives the address as text exactly as EmailField writes it. Nothing in this class checks
     * its format.
     */
    private final StringProperty email = new SimpleStringProperty(this, "email");
    public String getEmail() { return email.get(); }
    public StringProperty emailProperty() { return email; }
    public void setEmail(String email) { this.email.set(email); }

    /**
     * Holds the phone number as the text PhoneNumberField writes into it. No parsing or formatting
     * happens in this class.
     */
    private final StringProperty phoneNumber = new SimpleStringProperty(this, "phoneNumber");
    public String getPhoneNumber() { return phoneNumber.get(); }
    public StringProperty phoneNumberProperty() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber.set(phoneNumber); }

    /**
     * Bound to the field that expects a MOBILE type. setMobileNumber bypasses that field, so a
     * value set here is not checked by this class.
     */
    private final StringProperty mobileNumber = new SimpleStringProperty(this, "mobileNumber");
    public String getMobileNumber() { return mobileNumber.get(); }
    public StringProperty mobileNumberProperty() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber.set(mobileNumber); }

}
