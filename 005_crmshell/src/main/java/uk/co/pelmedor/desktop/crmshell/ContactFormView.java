/*
 * A contact form with a name, an email address and home, mobile and work phone numbers, each field
 * bound to one of this view's five string properties so values pass in and out through them. The
 * constructor builds the form once, then places labels on the left, turns on help text and sets a
 * preferred width of 900. Only the name is marked required, and only the mobile field expects a
 * mobile-type number as classified by libphonenumber.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import jakarta.inject.Inject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.model.form.EmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.PhoneNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class ContactFormView extends FormView {

    @Inject
    public ContactFormView(CrmShell shell) {
        super(shell);
        // Runs after super(shell) returns, once the field initializers have created the five
        // properties that the form binds.
        setForm(createForm());
        setFieldLabelPosition(Side.LEFT);
        setShowHelpTextForFields(true);
        setPrefWidth(900);
    }

    /**
     * Bound to the required, single-line name field, which is also the one field marked to request
     * focus.
     */
    private final StringProperty contactName = new SimpleStringProperty();

    public String getContactName() {
        return contactName.get();
    }

    public StringProperty contactNameProperty() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName.set(contactName);
    }

    /**
     * Bound to the email field with id "mail", which is explicitly marked not required.
     */
    private final StringProperty emailAddress = new SimpleStringProperty();

    public String getEmailAddress() {
        return emailAddress.get();
    }

    public StringProperty emailAddressProperty() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress.set(emailAddress);
    }

    private final StringProperty homeTelephoneNumber = new SimpleStringProperty();

    public String getHomeTelephoneNumber() {
        return homeTelephoneNumber.get();
    }

    public StringProperty homeTelephoneNumberProperty() {
        return homeTelephoneNumber;
    }

    public void setHomeTelephoneNumber(String homeTelephoneNumber) {
        this.homeTelephoneNumber.set(homeTelephoneNumber);
    }

    private final StringProperty workTelephoneNumber = new SimpleStringProperty();

    public String getWorkTelephoneNumber() {
        return workTelephoneNumber.get();
    }

    public StringProperty workTelephoneNumberProperty() {
        return workTelephoneNumber;
    }

    public void setWorkTelephoneNumber(String workTelephoneNumber) {
        this.workTelephoneNumber.set(workTelephoneNumber);
    }

    /**
     * Bound to the mobile field, the only phone field given an expected number type,
     * PhoneNumberType.MOBILE.
     */
    private final StringProperty mobileNumber = new SimpleStringProperty();

    public String getMobileNumber() {
        return mobileNumber.get();
    }

    public StringProperty mobileNumberProperty() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber.set(mobileNumber);
    }

    private Form createForm() {
        return Form.create()
            .withId("customer.contact")
            .withPages(createPage());
    }

    private Page createPage() {
        return Page.create()
            .withId("default.page")
            .withLabelWidth(180)
            .withSections(createSection());
    }

    /**
     * Fields are listed as name, email, home, mobile, work, which differs from the order of the
     * properties above. The home and work phone fields set no expected type, and no phone field
     * sets the required flag, so each keeps whatever the field class uses by default.
     */
    private Section createSection() {
        return Section.create()
            .withId("default.section")
            .withFields(
                TextField.create()
                    .withId("name")
                    .withLabel("Name")
                    .withHelpText("Enter the contact's name, e.g. \"John Doe\".")
                    .withValueProperty(contactNameProperty())
                    .withRequired(true)
                    .withRequestingFocus(true)
                    .withMultiline(false),
                EmailField.create()
                    .withId("mail")
                    .withLabel("Email")
                    .withHelpText("Enter the contact's **email** address, e.g. \"john.doe@acme.com\".")
                    .withValueProperty(emailAddressProperty())
                    .withRequired(false),
                PhoneNumberField.create()
                    .withId("home.phone")
                    .withLabel("Home Telephone")
                    .withHelpText("The **home** phone number of the contact, e.g. \"+44 (0)20 7123 4567\" (UK).")
                    .withValueProperty(homeTelephoneNumberProperty()),
                PhoneNumberField.create()
                    .withId("mobile.phone")
                    .withLabel("Mobile Number")
                    .withHelpText("The **mobile** phone number of the contact, e.g. \"+44 (0)7911 123456\" (UK).")
                    .withExpectedPhoneNumberType(PhoneNumberUtil.PhoneNumberType.MOBILE)
                    .withValueProperty(mobileNumberProperty()),
                PhoneNumberField.create()
                    .withId("work.phone")
                    .withLabel("Work Telephone")
                    .withHelpText("The **work** phone number of the contact, e.g. \"+44 (0)20 7123 4567\" (UK).")
                    .withValueProperty(workTelephoneNumberProperty())
            );
    }
}
