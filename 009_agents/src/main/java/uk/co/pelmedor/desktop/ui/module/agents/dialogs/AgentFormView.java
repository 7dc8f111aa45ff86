/*
 * The main form for an agent's general details: a name, a market role, an email address, two phone
 * numbers, and four reference texts. The constructor assembles one page with a single-column
 * section of nine fields, each bound two-way to a JavaFX property of this class, so the form reads
 * and writes those properties directly. Six fields are marked required, while the email and the
 * two phone numbers are marked not required. Callers can preset values through the setters and
 * collect results through the getters.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import jakarta.inject.Inject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.EmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.PhoneNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;

public class AgentFormView extends FormView {

    /*
     * Constructor
     */
    @Inject
    public AgentFormView(CrmShell shell) {
        super(shell);

        // createForm hands the property objects to the fields. This works because the instance
        // field initializers below have already run once super(shell) returns.
        setForm(createForm());

        setFieldLabelPosition(Side.LEFT);
        setShowHelpTextForFields(true);
        // 950 against 900 in the charge and contact forms, which pairs with this page's 220 label
        // column in place of 200.
        setPrefWidth(950);
    }

    /*
     * Private Implementation
     */

    private Form createForm() {
        // withColumnCount(1) stacks all nine fields in one column in the order listed. The market
        // role dropdown offers every MarketRole value and labels each one with
        // role.getDescription() through SimpleStringConverter, so the text shown comes from
        // MarketRole rather than from the enum constant names.
        return Form.create()
                .withPages(Page.create()
                        .withTitle("General Details")
                        .withId("default")
                        .withLabelWidth(220)
                        .withSections(Section.create()
                                .withColumnCount(1)
                                .withId("default")
                                .withTitle("")
                                .withFields(

                                        TextField.create()
                                                .withLabel("Agent Name")
                                                .withHelpText("Enter a **name** for the agent.")
                                                .withRequired(true)
                                                .withRequestingFocus(true)
                                                .withValueProperty(nameProperty()),



                                        SingleChoiceField.<MarketRole>create()
                                                .withLabel("Market Role")
                                                .withHelpText("Select the **role** this agent is playing on the energy market, e.g. \"Green Deal Provider\".")
                                                .withType(SingleChoiceField.Type.DROPDOWN)
                                                .withRequired(true)
                                                .withConverter(new SimpleStringConverter<>((MarketRole role) -> role.getDescription(), ""))
                                                .withOptions(MarketRole.values())
                                                .withValueProperty(marketRoleProperty()),

                                        EmailField.create()
                                                .withLabel("Email Address")
                                                .withHelpText("Enter the **email address** where this agent can be contacted.")
                                                .withRequired(false)
                                                .withValueProperty(emailProperty()),

                                        TextField.create()
                                                .withLabel("Service Reference")
                                                .withHelpText("Specify the **service reference** for this agent, e.g. \"IMPT\".")
                                                .withRequired(true)
                                                .withValueProperty(serviceReferenceProperty()),

                                        TextField.create()
                                                .withLabel("Service Level Reference")
                                                .withHelpText("Specify the **service level reference** for this agent.")
                                                .withRequired(true)
                                                .withValueProperty(serviceLevelReferenceProperty()),

                                        TextField.create()
                                                .withLabel("Market Participant ID")
                                                .withHelpText("Enter the **market participant ID** for this agent, e.g. \"AXPO\".")
                                                .withRequired(true)
                                                .withValueProperty(marketParticipantIdProperty()),

                                        TextField.create()
                                                .withLabel("Contract Reference")
                                                .withHelpText("Enter the contract reference for this agent, e.g. \"HHDCMARI\".")
                                                .withRequired(true)
                                                .withValueProperty(contractReferenceProperty()),

                                        PhoneNumberField.create()
                                                .withLabel("Phone Number")
                                                .withHelpText("The **phone number** for this agent, e.g. \"+44 (0)20 7123 4567\" (UK).")
                                                .withRequired(false)
                                                .withValueProperty(phoneNumberProperty()),

                                        PhoneNumberField.create()
                                                .withLabel("Mobile Number")
                                                .withHelpText("The **mobile** phone number for this agent, e.g. \"+44 (0)7911 123456\" (UK).")
                                                .withRequired(false)
                                                .withValueProperty(mobileNumberProperty())


                                )));
    }

    /*
     * Properties
     */
    private final StringProperty serviceReference = new SimpleStringProperty(this, "serviceReference");

    /**
     * Service reference, service level reference, market participant ID and contract reference are
     * all required plain text fields. This class applies no format or length checks to them, so a
     * getter returns whatever the field or a setter last stored.
     */
    public String getServiceReference() {
        return serviceReference.get();
    }

    /**
     * The bound TextField reads and writes through this object, so replacing the value here
     * updates the on-screen text as well.
     */
    public StringProperty serviceReferenceProperty() {
        return serviceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference.set(serviceReference);
    }



    /**
     * Starts null like the other references, so getServiceLevelReference returns null until the
     * user types a value or a setter supplies one.
     */
    private final StringProperty serviceLevelReference = new SimpleStringProperty(this, "serviceLevelReference");

    public String getServiceLevelReference() {
        return serviceLevelReference.get();
    }

    public StringProperty serviceLevelReferenceProperty() {
        return serviceLevelReference;
    }

    public void setServiceLevelReference(String serviceLevelReference) {
        this.serviceLevelReference.set(serviceLevelReference);
    }



    /**
     * A free-text identifier that is required on the form but not checked for format or uniqueness
     * in this class.
     */
    private final StringProperty marketParticipantId = new SimpleStringProperty(this, "marketParticipantId");

    public String getMarketParticipantId() {
        return marketParticipantId.get();
    }

    public StringProperty marketParticipantIdProperty() {
        return marketParticipantId;
    }

    public void setMarketParticipantId(String marketParticipantId) {
        this.marketParticipantId.set(marketParticipantId);
    }



    private final StringProperty contractReference = new SimpleStringProperty(this, "contactReference");

    /**
     * Returns the text entered in the Contract Reference field, or null when nothing has been
     * entered or set.
     */
    public String getContractReference() {
        return contractReference.get();
    }

    public StringProperty contractReferenceProperty() {
        return contractReference;
    }

    public void setContractReference(String contractReference) {
        this.contractReference.set(contractReference);
    }



    /**
     * Bound to the name field that requests focus and is the first field on the page.
     */
    private final StringProperty name = new SimpleStringProperty(this, "name");
    public String getName() { return name.get(); }
    public StringProperty nameProperty() { return name; }
    public void setName(String name) { this.name.set(name); }

    /**
     * Has no default, unlike the charge form's type, so getMarketRole returns null until a role is
     * chosen in the dropdown or setMarketRole is called.
     */
    private final ObjectProperty<MarketRole> marketRole = new SimpleObjectProperty<>(this, "marketRole");
    public MarketRole getMarketRole() { return marketRole.get(); }
    public ObjectProperty<MarketRole> marketRoleProperty() { return marketRole; }
    /**
     * Setting a role that is also among the dropdown options shows it there with the description
     * text from the converter.
     */
    public void setMarketRole(MarketRole marketRole) { this.marketRole.set(marketRole); }



    /**
     * Email, phone and mobile are declared withRequired(false) and start null, so their getters
     * can return null for an agent saved without them.
     */
    private final StringProperty email = new SimpleStringProperty(this, "email");
    public String getEmail() { return email.get(); }
    public StringProperty emailProperty() { return email; }
    public void setEmail(String email) { this.email.set(email); }

    /**
     * Unlike the contact form, neither phone field here sets an expected phone number type, so
     * PhoneNumberField's own default applies to both numbers.
     */
    private final StringProperty phoneNumber = new SimpleStringProperty(this, "phoneNumber");
    public String getPhoneNumber() { return phoneNumber.get(); }
    public StringProperty phoneNumberProperty() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber.set(phoneNumber); }

    /**
     * Kept separate from phoneNumber so that an agent can carry both a main number and a mobile
     * number, each bound to its own field.
     */
    private final StringProperty mobileNumber = new SimpleStringProperty(this, "mobileNumber");
    public String getMobileNumber() { return mobileNumber.get(); }
    public StringProperty mobileNumberProperty() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber.set(mobileNumber); }

}
