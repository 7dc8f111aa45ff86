/*
 * Builds and holds a single-page form that records which broker company and agent a contract uses,
 * plus its estimated annual consumption and uplift. A button-style choice field picks one of three
 * modes. Each mode shows only its own fields, through a display condition keyed on that choice's
 * id. Every field is wired to one of this view's JavaFX properties, so entered values land in
 * those properties and callers read them back through the getters. The chosen mode is held as a
 * form Value whose id is a BrokerAgentOption name, and fromValue turns it back into the enum.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.BrokerAgentCompanyField;
import uk.co.pelmedor.desktop.crmshell.model.form.BrokerAgentField;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField;
import uk.co.pelmedor.desktop.crmshell.model.form.EmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;

/**
 * All the state this form edits lives in the properties below; the form itself reaches them only
 * through the withValueProperty calls in createForm.
 */
public class BrokerFormView extends FormView {

    /**
     * Backs the Broker & Agent picker, which is used only in SELECT_BROKER_AND_SELECT_AGENT mode;
     * it starts as null.
     */
    private final ObjectProperty<BrokerAgent> brokerAgent = new SimpleObjectProperty<>();
    /**
     * Handed to the EAC field through asObject(), so the field works with a Double while callers
     * get a primitive double; it starts at 0.0.
     */
    private final DoubleProperty estimatedAnnualConsumption = new SimpleDoubleProperty();
    /**
     * Broker commission in pence per kWh, also exposed to its field through asObject(). The uplift
     * check reads this property directly rather than the check context.
     */
    private final DoubleProperty uplift = new SimpleDoubleProperty();
    /**
     * Holds the Value chosen in the options buttons. Its id is a BrokerAgentOption name, and the
     * display conditions of the other fields compare against that id.
     */
    private final ObjectProperty<Value> optionValue = new SimpleObjectProperty<>(this, "optionValue");
    /**
     * Set by the company picker in SELECT_BROKER_AND_CREATE_AGENT mode.
     */
    private final ObjectProperty<BrokerAgentCompany> brokerAgentCompany = new SimpleObjectProperty<>();
    /**
     * Agent name and email are shared by both create-agent modes, so the same properties hold them
     * whichever of the two is chosen.
     */
    private final StringProperty agentName = new SimpleStringProperty();
    private final StringProperty agentEmail = new SimpleStringProperty();
    /**
     * Name typed for a new broker company in CREATE_BROKER_AND_CREATE_AGENT mode.
     */
    private final StringProperty brokerCompanyName = new SimpleStringProperty();

    /**
     * Builds the form before applying layout settings; the properties the form binds to are
     * already set up by the field initialisers when the constructor body runs.
     */
    public BrokerFormView(CrmShell crmShell) {
        super(crmShell);

        setForm(createForm());
        setFieldLabelPosition(Side.LEFT);
        setShowHelpTextForFields(true);
        setPrefWidth(1020);
    }

    /**
     * Builds one page with two sections. The first holds the mode choice and the mode-specific
     * broker and agent fields; the second holds EAC and uplift, which are required in every mode.
     * Field ids double as the keys that the checks pass to ctx.get, so renaming an id means
     * changing its check too.
     */
    private Form createForm() {
        // Each display condition has the form options=<enum name>, and the three option ids are
        // the enum names. SELECT_BROKER_AND_SELECT_AGENT, the default value, is tied to the Broker
        // & Agent picker. SELECT_BROKER_AND_CREATE_AGENT is tied to the company picker, agent name
        // and email. CREATE_BROKER_AND_CREATE_AGENT is tied to the company name text, agent name
        // and email. The picker's converter renders an agent as company name, colon, agent name,
        // for example "ACME : John Agent".
        return Form.create()
                .withPages(
                        Page.create()
                                .withTitle("Broker")
                                .withId("default")
                                .withLabelWidth(140.0)
                                .withSections(
                                        // Broker + Agent
                                        Section.create()
                                                .withColumnCount(1)
                                                .withId("default")
                                                .withFields(
                                                        SingleValueChoiceField.create()
                                                                .withId("options")
                                                                .withLabel("Options")
                                                                .withType(SingleValueChoiceField.Type.BUTTONS)
                                                                .withOptions(
                                                                        Value.create()
                                                                                .withLabel("Select Broker")
                                                                                .withId(BrokerAgentOption.SELECT_BROKER_AND_SELECT_AGENT.name())
                                                                                .withDescription(Optional.of("Select broker and agent from the existing system."))
                                                                                .withDefaultValue(true),
                                                                        Value.create()
                                                                                .withLabel("Create Agent")
                                                                                .withId(BrokerAgentOption.SELECT_BROKER_AND_CREATE_AGENT.name())
                                                                                .withDescription(Optional.of("Select a broker company from the current system and Create a new agent.")),
                                                                        Value.create()
                                                                                .withLabel("Create Broker")
                                                                                .withId(BrokerAgentOption.CREATE_BROKER_AND_CREATE_AGENT.name())
                                                                                .withDescription(Optional.of("Create a new broker company and a new agent."))
                                                                )
                                                                .withValueProperty(optionValueProperty())
                                                                .withRequired(true)
                                                                .withRequestingFocus(true),
                                                        BrokerAgentField.create()
                                                                .withId("select.broker.and.agent")
                                                                .withHelpText("Select a broker from the list of currently known brokers in the system. You can search by broker name, broker agent name, or email address.")
                                                                .withLabel("Broker & Agent")
                                                                .withConverter(new SimpleStringConverter<>(object -> object.getCompany().getName() + " : " + object.getName()))
                                                                .withDisplayOn(Optional.of("options=" + BrokerAgentOption.SELECT_BROKER_AND_SELECT_AGENT.name()))
                                                                .withValueProperty(brokerAgentProperty())
                                                                .withCheck(ctx -> {
                                                                    // Each check looks up its own field's value by id;
                                                                    // this one reports an error when no broker agent has
                                                                    // been chosen.
                                                                    if (ctx.get("select.broker.and.agent") == null) {
                                                                        ctx.error("Missing broker and agent");
                                                                    }
                                                                }),
                                                        BrokerAgentCompanyField.create()
                                                                .withId("select.broker.company")
                                                                .withPromptText("Select a broker company")
                                                                .withHelpText("Select a broker company from the list of currently known brokers in the system. You can search by broker company name.")
                                                                .withLabel("Company")
                                                                .withDisplayOn(Optional.of("options=" + BrokerAgentOption.SELECT_BROKER_AND_CREATE_AGENT.name()))
                                                                .withValueProperty(brokerAgentCompanyProperty())
                                                                .withCheck(ctx -> {
                                                                    // Fails when no company is picked; it reads the same
                                                                    // id as the field it guards.
                                                                    if (ctx.get("select.broker.company") == null) {
                                                                        ctx.error("Missing broker company");
                                                                    }
                                                                }),
                                                        TextField.create()
                                                                .withId("create.broker.name")
                                                                .withPromptText("Broker company name, e.g. \"ACME\"")
                                                                .withHelpText("Enter the name of the broker company that you want to add to the system.")
                                                                .withLabel("Create company")
                                                                .withValueProperty(brokerCompanyNameProperty())
                                                                .withDisplayOn(Optional.of("options=" + BrokerAgentOption.CREATE_BROKER_AND_CREATE_AGENT.name()))
                                                                .withCheck(ctx -> {
                                                                    // Only a null value is rejected here; the check does
                                                                    // not test for an empty or blank string.
                                                                    if (ctx.get("create.broker.name") == null) {
                                                                        ctx.error("Missing broker company name");
                                                                    }
                                                                }),
                                                        TextField.create()
                                                                .withId("agent.name")
                                                                .withPromptText("John Agent")
                                                                .withHelpText("Enter the name of the agent.")
                                                                .withLabel("Agent")
                                                                .withValueProperty(agentNameProperty())
                                                                .withDisplayOn(Optional.of("options=" + BrokerAgentOption.CREATE_BROKER_AND_CREATE_AGENT.name() + "||" + BrokerAgentOption.SELECT_BROKER_AND_CREATE_AGENT.name()))
                                                                .withCheck(ctx -> {
                                                                    // Shared by both create-agent modes; fails on a null
                                                                    // agent name.
                                                                    if (ctx.get("agent.name") == null) {
                                                                        ctx.error("Missing agent name");
                                                                    }
                                                                }),
                                                        EmailField.create()
                                                                .withId("agent.email")
                                                                .withHelpText("Enter the email address of the agent.")
                                                                .withLabel("Email address")
                                                                .withValueProperty(agentEmailProperty())
                                                                .withDisplayOn(Optional.of("options=" + BrokerAgentOption.CREATE_BROKER_AND_CREATE_AGENT.name() + "||" + BrokerAgentOption.SELECT_BROKER_AND_CREATE_AGENT.name()))
                                                                .withCheck(ctx -> {
                                                                    // This check tests only for a null email value.
                                                                    if (ctx.get("agent.email") == null) {
                                                                        ctx.error("Missing agent email address");
                                                                    }
                                                                })),

                                        Section.create()
                                                .withColumnCount(1)
                                                .withId("broker-details")
                                                .withFields(
                                                        DecimalField.create()
                                                                .withHelpText("Enter the estimated annual consumption in kwh.")
                                                                .withLabel("EAC")
                                                                .withUnit(DecimalField.Unit.KWH)
                                                                .withRequired(true)
                                                                .withValueProperty(estimatedAnnualConsumptionProperty().asObject()),
                                                        DecimalField.create()
                                                                .withHelpText("Enter the commission for the broker agent in pence per kwh.")
                                                                .withLabel("Uplift")
                                                                .withUnit(DecimalField.Unit.PENCE_PER_KWH)
                                                                .withFractionDigits(4)
                                                                .withCheck(ctx -> {
                                                                    // Reads the uplift from the view's property rather
                                                                    // than from ctx, so the limit applies to the bound
                                                                    // value. With four fraction digits, 3.0 passes and
                                                                    // 3.0001 fails. No lower bound is checked here.
                                                                    if (getUplift() > 3.0) {
                                                                        ctx.error("Uplift can not be larger than 3 p/kwh");
                                                                    }
                                                                })
                                                                .withRequired(true)
                                                                .withValueProperty(upliftProperty().asObject())

                                                )
                                )
                );
    }

    /**
     * Read this only when the chosen option is SELECT_BROKER_AND_SELECT_AGENT; the other modes do
     * not use this field.
     */
    public BrokerAgent getBrokerAgent() {
        return brokerAgent.get();
    }

    /**
     * The same instance is handed to the Broker & Agent field in createForm, so that field's value
     * flows through this property.
     */
    public ObjectProperty<BrokerAgent> brokerAgentProperty() {
        return brokerAgent;
    }

    public void setBrokerAgent(BrokerAgent brokerAgent) {
        this.brokerAgent.set(brokerAgent);
    }

    /**
     * Returns 0.0 until a value is entered or set, because the property starts at zero.
     */
    public double getEstimatedAnnualConsumption() {
        return estimatedAnnualConsumption.get();
    }

    public DoubleProperty estimatedAnnualConsumptionProperty() {
        return estimatedAnnualConsumption;
    }

    public void setEstimatedAnnualConsumption(double estimatedAnnualConsumption) {
        this.estimatedAnnualConsumption.set(estimatedAnnualConsumption);
    }

    /**
     * Returns 0.0 until a value is entered or set; values above 3.0 fail the form's uplift check.
     */
    public double getUplift() {
        return uplift.get();
    }

    public DoubleProperty upliftProperty() {
        return uplift;
    }

    public void setUplift(double uplift) {
        this.uplift.set(uplift);
    }

    /**
     * Pass the result to BrokerAgentOption.fromValue to get the selected mode as an enum constant.
     */
    public Value getOptionValue() {
        return optionValue.get();
    }

    public ObjectProperty<Value> optionValueProperty() {
        return optionValue;
    }

    /**
     * Use one of the option Values whose id is a BrokerAgentOption name; fromValue throws for any
     * other id.
     */
    public void setOptionValue(Value optionValue) {
        this.optionValue.set(optionValue);
    }

    /**
     * Used only in SELECT_BROKER_AND_CREATE_AGENT mode.
     */
    public BrokerAgentCompany getBrokerAgentCompany() {
        return brokerAgentCompany.get();
    }

    public ObjectProperty<BrokerAgentCompany> brokerAgentCompanyProperty() {
        return brokerAgentCompany;
    }

    public void setBrokerAgentCompany(BrokerAgentCompany brokerAgentCompany) {
        this.brokerAgentCompany.set(brokerAgentCompany);
    }

    /**
     * Used in both create-agent modes.
     */
    public String getAgentName() {
        return agentName.get();
    }

    public StringProperty agentNameProperty() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName.set(agentName);
    }

    /**
     * Used in both create-agent modes, together with the agent name.
     */
    public String getAgentEmail() {
        return agentEmail.get();
    }

    public StringProperty agentEmailProperty() {
        return agentEmail;
    }

    public void setAgentEmail(String agentEmail) {
        this.agentEmail.set(agentEmail);
    }

    /**
     * Used only in CREATE_BROKER_AND_CREATE_AGENT mode.
     */
    public String getBrokerCompanyName() {
        return brokerCompanyName.get();
    }

    public StringProperty brokerCompanyNameProperty() {
        return brokerCompanyName;
    }

    public void setBrokerCompanyName(String brokerCompanyName) {
        this.brokerCompanyName.set(brokerCompanyName);
    }

    /**
     * The three ways of supplying broker and agent. Their names serve as the option Value ids and
     * appear in the display conditions, so renaming a constant changes both.
     */
    public enum BrokerAgentOption {

        SELECT_BROKER_AND_SELECT_AGENT,
        SELECT_BROKER_AND_CREATE_AGENT,
        CREATE_BROKER_AND_CREATE_AGENT;

        /**
         * Maps a selected Value back to its constant by using the Value's id as the enum name; for
         * example, a Value with id SELECT_BROKER_AND_CREATE_AGENT yields that constant. valueOf
         * throws IllegalArgumentException for an id that is not a constant name and
         * NullPointerException for a null id. A null optionValue also throws NullPointerException.
         */
        public static BrokerAgentOption fromValue(Value optionValue) {
            return valueOf(optionValue.getId());
        }
    }
}
