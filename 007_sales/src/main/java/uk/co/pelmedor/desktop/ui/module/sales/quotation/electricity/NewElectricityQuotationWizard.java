/*
 * Collects what is needed to quote electricity supply across six wizard pages: general details and
 * broker agent, a meter found by MPRN, consumption figures, a rate plan, the customer, and the
 * validity terms. Each page builder binds its controls to JavaFX properties held on the wizard and
 * registers checks on that page's validator, so the properties, not the controls, carry the
 * entered data. A rate plan or customer picked in a search field is only a light search hit;
 * listeners then fetch the full record through the shell and store it in a second property, which
 * is what the checks test. The agent, customer and rate plan sections each switch between picking
 * an existing record and entering a new one, driven by a boolean property that also shows or hides
 * the relevant fields.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.EmailField;
import com.dlsc.gemsfx.ResizableTextArea;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLength;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLengthType;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.Customer;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.search.BrokerAgentCompanySearchField;
import uk.co.pelmedor.desktop.crmshell.search.BrokerAgentSearchField;
import uk.co.pelmedor.desktop.crmshell.search.CustomerSearchField;
import uk.co.pelmedor.desktop.crmshell.search.RatePlanSearchField;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;
import uk.co.pelmedor.desktop.crmshell.view.AddressWithMapView;
import uk.co.pelmedor.desktop.crmshell.view.CrmEmailField;
import uk.co.pelmedor.desktop.crmshell.view.meter.ElectricityMeterView;

/**
 * Holds one property per entered value, with getters and setters, and builds all page content in
 * the constructor, so a new instance is ready to show with its defaults: existing rate plan, two
 * days of validity from the construction date, and a one-year contract.
 */
public class NewElectricityQuotationWizard extends Wizard {

    /**
     * Creates search fields and views, opens dialogs and runs the service calls; required to be
     * non-null at construction.
     */
    private final CrmShell shell;

    /**
     * Filled by field injection, which JSR-330 performs only after the constructor has returned,
     * so this and the other injected services are used only inside listeners and handlers that run
     * later, never while the pages are being built.
     */
    @Inject
    private MeterDataHubServices meterDataHubServices;

    /**
     * Fetches the full electricity rate plan once a lighter search hit is picked.
     */
    @Inject
    private RatePlansService ratePlansService;

    /**
     * Loads the full customer for the picked search hit.
     */
    @Inject
    private UserServices userServices;

    /**
     * Creates broker companies from the "Add new broker company" dialog.
     */
    @Inject
    private BrokerAgentService brokerAgentService;


    /**
     * One validator per wizard step, taken from the steps in the constructor; each page builder
     * adds its checks to the matching one, and the new-agent and new-customer sections add theirs
     * to the validator of the page they sit on.
     */
    private final Validator validatorGeneral;
    private final Validator validatorMeter;
    private final Validator validatorConsumption;
    private final Validator validatorRatePlan;

    private final Validator validatorCustomer;
    private final Validator validatorValidity;

    // -- rate plan
    private final BooleanProperty newRatePlan = new SimpleBooleanProperty();


    /**
     * Set while the newRatePlan listener pushes its value into the two rate plan checkboxes, so
     * their own listeners ignore those programmatic changes instead of writing back into
     * newRatePlan.
     */
    private boolean updatingNewRatePlanProperty;
    /**
     * Light search result from the rate plan field; each change starts a lookup that fills
     * ratePlan, and ratePlan is what validation tests.
     */
    private final ObjectProperty<RatePlanLite> ratePlanLite = new SimpleObjectProperty<>();
    /**
     * Shared with the meter view through a two-way binding, so both a lookup result and setMeter
     * show the meter card.
     */
    private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>();

    /**
     * Starts empty rather than null; the blank check reports it missing from the start either way.
     */
    private final StringProperty name = new SimpleStringProperty("");
    private final StringProperty description = new SimpleStringProperty("");
    /**
     * Text typed in the agent search field's editor, held apart from brokerAgent; the agent check
     * looks only at brokerAgent, so text here alone does not satisfy it.
     */
    private final StringProperty agentName = new SimpleStringProperty("");
    /**
     * True when a new agent is entered instead of picked; mirrors the add-agent toggle and
     * disables the agent search field.
     */
    private final BooleanProperty newAgent = new SimpleBooleanProperty();
    private final StringProperty newAgentName = new SimpleStringProperty("");
    private final ObjectProperty<BrokerAgentCompany> newAgentCompany = new SimpleObjectProperty<>();
    private final StringProperty newAgentEmail = new SimpleStringProperty("");
    /**
     * Defaults to the date of construction; the validity check rejects any date before the day the
     * check runs.
     */
    private final ObjectProperty<LocalDate> validityFromDate = new SimpleObjectProperty<>(LocalDate.now());
    /**
     * Starts null, but building the validity page sets it to two days.
     */
    private final ObjectProperty<Period> validityPeriod = new SimpleObjectProperty<>();
    /**
     * Starts null; building the validity page preselects the one-year option.
     */
    private final ObjectProperty<ContractLength> contractLength = new SimpleObjectProperty<>();
    /**
     * Selected existing agent, bound both ways to the agent search field's selection.
     */
    private final ObjectProperty<BrokerAgent> brokerAgent = new SimpleObjectProperty<>();

    // -- customer data
    private final BooleanProperty newCustomer = new SimpleBooleanProperty();
    /**
     * Search hit from the customer field, bound one way from that field once the customer page is
     * built.
     */
    private final ObjectProperty<BasicQuerySearchResults> customerSearchResult = new SimpleObjectProperty<>();
    /**
     * New-customer text fields start null, unlike the quotation fields; StringUtils.isBlank treats
     * null, empty and whitespace alike, so the checks report them missing in each case.
     */
    private final StringProperty customerTitle = new SimpleStringProperty();
    private final StringProperty customerFirstName = new SimpleStringProperty();
    private final StringProperty customerLastName = new SimpleStringProperty();
    private final StringProperty customerMail = new SimpleStringProperty();
    private final StringProperty customerPhoneNumber = new SimpleStringProperty();
    private final StringProperty customerCompanyName = new SimpleStringProperty();
    private final ObjectProperty<SummarizedAddress> customerAddress = new SimpleObjectProperty<>();
    /**
     * Full rate plan for ratePlanLite; null while no plan is picked, and not updated by a lookup
     * that fails.
     */
    private final ObjectProperty<ElectricityRatePlan> ratePlan = new SimpleObjectProperty<>(this, "ratePlan");
    /**
     * Full customer for the current search hit, set by the lookup listener or cleared when the hit
     * is removed.
     */
    private final ObjectProperty<Customer> customer = new SimpleObjectProperty<>(this, "customer");
    /**
     * Boxed so the consumption field can hold no value; starts at 0.0, which the consumption check
     * still rejects because it requires a value above zero.
     */
    private final ObjectProperty<Double> eac = new SimpleObjectProperty<>(this, "eac", 0.0);
    /**
     * Same shape as eac, but no check is registered on it, so 0.0 or null passes.
     */
    private final ObjectProperty<Double> kva = new SimpleObjectProperty<>(this, "kva", 0.0);


    /**
     * Builds and wires every page; the blocks below run in a fixed order because each relies on
     * fields set by the block before it.
     */
    @Inject
    public NewElectricityQuotationWizard(CrmShell shell) {
        this.shell = Objects.requireNonNull(shell);
        getStyleClass().addAll("new-quotation-wizard", "form-view");

        // -- add the various wizard steps

        WizardStep generalStep = addStep("General");
        WizardStep meterStep = addStep("Meter");
        WizardStep consumptionStep = addStep("Consumption");
        WizardStep ratePlanStep = addStep("Rate Plan");
        WizardStep customerStep = addStep("Customer");
        WizardStep validityStep = addStep("Validity");

        // -- grab validators

        validatorGeneral = generalStep.getValidator();
        // Validators must be assigned before any setContent call below: the builders call
        // createCheck on these final fields, and a builder run first would find them still null
        // and fail.
        validatorMeter = meterStep.getValidator();
        validatorConsumption = consumptionStep.getValidator();
        validatorRatePlan = ratePlanStep.getValidator();
        validatorCustomer = customerStep.getValidator();
        validatorValidity = validityStep.getValidator();

        // -- configure steps

        generalStep.setContent(createGeneralStep());
        meterStep.setContent(createMeterStep());
        consumptionStep.setContent(createConsumptionStep());
        ratePlanStep.setContent(createRatePlanStep());
        customerStep.setContent(createCustomerStep());
        validityStep.setContent(createValidityPeriodStep());

        // -- act on changes

        ratePlanLite.addListener(it -> {
            // Invalidation listener; reading the value here revalidates the property so the next
            // change fires again. The local copy is effectively final, so the service lambda can
            // capture it.
            RatePlanLite ratePlanLite = getRatePlanLite();
            if (ratePlanLite != null) {
                // Looks the plan up by the hit's id through the shell; only onSuccess stores it,
                // so a failed lookup leaves ratePlan at its previous value.
                shell.execute(ServiceInvocation.create("Looking up electricity rate plan ...", () -> ratePlansService.getElectricityRatePlanById(ratePlanLite.getId()).execute()).onSuccess(this::setRatePlan));
            } else {
                // Clearing the search selection clears the full plan at once, without a service
                // call.
                setRatePlan(null);
            }
        });

        // Loads the full Customer for the chosen search hit. Clearing the search field also
        // resets customer.
        customerSearchResultProperty().addListener(it -> {
            BasicQuerySearchResults searchResult = getCustomerSearchResult();
            if (searchResult != null) {
                // A failed lookup leaves customer as it was, so the customer check keeps reporting
                // it missing when nothing was loaded before.
                shell.execute(ServiceInvocation.create("Looking up customer ...", () -> userServices.getFullCustomer(searchResult.getId()).execute()).onSuccess(this::setCustomer));
            } else {
                setCustomer(null);
            }
        });
    }

    /**
     * Builds the customer page: a search field for an existing customer beside a toggle that swaps
     * to the new-customer form, with one check that demands a loaded customer unless the form is
     * chosen.
     */
    private Node createCustomerStep() {

        // -- customer name

        Label customerNameLabel = new Label("Customer Name");

        CustomerSearchField customerSearchField = shell.getInstance(CustomerSearchField.class);
        // One-way bind, so customerSearchResult follows the field's selection and the
        // constructor's listener turns each selection into a customer lookup. While bound, calling
        // setCustomerSearchResult throws, so the field is the only way to change it.
        customerSearchResultProperty().bind(customerSearchField.selectedItemProperty());
        customerSearchField.setPromptText("Enter Name");

        ToggleButton addCustomerButton = new ToggleButton();
        // Label and icon are bindings on the toggle's own state, so they stay right whether the
        // user clicks it or code calls setNewCustomer.
        addCustomerButton.textProperty().bind(Bindings.createStringBinding(() -> {
            if (addCustomerButton.isSelected()) {
                return "Remove New Customer";
            } else {
                return "Add New Customer";
            }
        }, addCustomerButton.selectedProperty()));
        addCustomerButton.getStyleClass().add("add-customer-button");
        addCustomerButton.setMaxHeight(Double.MAX_VALUE);
        // Two-way, so setNewCustomer from outside also flips this toggle and, through the listener
        // below, clears the search.
        addCustomerButton.selectedProperty().bindBidirectional(newCustomerProperty());
        // Choosing to add a new customer clears the search field. The search field is bound to
        // customerSearchResult, so the selection and the loaded customer are cleared as well.
        addCustomerButton.selectedProperty().addListener(it -> {
            if (addCustomerButton.isSelected()) {
                customerSearchField.clear();
            }
        });
        // Disabled while the new-customer form is open, so no customer can be picked at the same
        // time; turning the toggle off re-enables it but restores no earlier pick.
        customerSearchField.disableProperty().bind(addCustomerButton.selectedProperty());

        FontIcon fontIcon = new FontIcon();
        fontIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> {
            if (addCustomerButton.isSelected()) {
                return MaterialDesign.MDI_MINUS;
            } else {
                return MaterialDesign.MDI_PLUS;
            }
        }, addCustomerButton.selectedProperty()));
        StackPane fontIconWrapper = new StackPane(fontIcon);
        fontIconWrapper.getStyleClass().add("wrapper");

        addCustomerButton.setGraphic(fontIconWrapper);

        Node newCustomerSection = createNewCustomerSection();
        // Visible and managed are bound together, so the closed form takes no space in the grid.
        newCustomerSection.visibleProperty().bind(addCustomerButton.selectedProperty());
        newCustomerSection.managedProperty().bind(addCustomerButton.selectedProperty());

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("customer-grid-pane");

        gridPane.add(customerNameLabel, 0, 0);
        gridPane.add(customerSearchField, 1, 0);
        gridPane.add(addCustomerButton, 2, 0);
        // Row 1 spans all three columns so the form lines up under the label, search field and
        // toggle.
        gridPane.add(newCustomerSection, 0, 1);

        GridPane.setFillWidth(customerSearchField, true);
        GridPane.setHalignment(addCustomerButton, HPos.CENTER);
        GridPane.setFillHeight(addCustomerButton, true);

        // Only the search field grows, which keeps the label and toggle at their preferred widths.
        GridPane.setHgrow(customerSearchField, Priority.ALWAYS);

        GridPane.setColumnSpan(newCustomerSection, 3);

        // -- validation

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer", customerProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Raises an error, not a warning: with the toggle off the page needs a loaded
                    // customer, and a search hit alone is not enough, since customer stays null
                    // until its lookup succeeds. Depending on both the flag and customer re-runs
                    // it when either changes. Example: toggle off and nothing picked gives the
                    // error; toggle on makes this pass and the new-customer checks take over.
                    if (!isNewCustomer() && getCustomer() == null) {
                        context.error("Missing customer data");
                    }
                })
                .decorates(customerSearchField);

        return gridPane;
    }

    /**
     * Builds the new-customer form: six text fields bound two-way to the customer properties, an
     * address picked in a dialog, and checks that apply only while the new-customer toggle is on.
     */
    private Node createNewCustomerSection() {

        Label titleLabel = new Label("Salutation");
        Label firstNameLabel = new Label("First Name");
        Label lastNameLabel = new Label("Last Name");
        Label emailLabel = new Label("Email Address");
        Label phoneLabel = new Label("Phone Number");
        Label companyNameLabel = new Label("Company Name");
        Label addressLabel = new Label("Address");

        TextField titleField = new TextField();
        // Two-way bindings let setCustomerTitle and the other setters prefill the form as well as
        // read from it.
        titleField.textProperty().bindBidirectional(customerTitle);

        TextField firstNameField = new TextField();
        firstNameField.textProperty().bindBidirectional(customerFirstName);

        TextField lastNameField = new TextField();
        lastNameField.textProperty().bindBidirectional(customerLastName);

        CrmEmailField emailField = new CrmEmailField();
        emailField.emailAddressProperty().bindBidirectional(customerMail);

        TextField phoneField = new TextField();
        phoneField.textProperty().bindBidirectional(customerPhoneNumber);

        TextField companyField = new TextField();
        companyField.textProperty().bindBidirectional(customerCompanyName);

        Button addressButton = new Button("EDIT ADDRESS");
        addressButton.setMaxWidth(Double.MAX_VALUE);
        // Opens the shell's address dialog on each click; only a close with OK stores the result,
        // so cancelling keeps the previous address.
        addressButton.setOnAction(evt -> {
            DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog("Customer Address", false);
            dialog.onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    setCustomerAddress(dialog.getValue());
                }
            });
        });

        AddressWithMapView addressWithMapView = shell.getInstance(AddressWithMapView.class);
        // The map view shows only once an address exists; managed is bound too, so until then the
        // button alone fills the cell.
        addressWithMapView.visibleProperty().bind(customerAddress.isNotNull());
        addressWithMapView.managedProperty().bind(customerAddress.isNotNull());
        // One-way, so the view displays customerAddress but cannot change it.
        addressWithMapView.addressProperty().bind(customerAddressProperty());

        VBox addressBox = new VBox(addressWithMapView, addressButton);
        addressBox.getStyleClass().add("customer-address-box");

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("new-customer-grid-pane");

        // Labels go in column 0 and inputs in column 1, one row per field in the same order.
        gridPane.add(titleLabel, 0, 0);
        gridPane.add(firstNameLabel, 0, 1);
        gridPane.add(lastNameLabel, 0, 2);
        gridPane.add(emailLabel, 0, 3);
        gridPane.add(phoneLabel, 0, 4);
        gridPane.add(companyNameLabel, 0, 5);
        gridPane.add(addressLabel, 0, 6);

        gridPane.add(titleField, 1, 0);
        gridPane.add(firstNameField, 1, 1);
        gridPane.add(lastNameField, 1, 2);
        gridPane.add(emailField, 1, 3);
        gridPane.add(phoneField, 1, 4);
        gridPane.add(companyField, 1, 5);
        gridPane.add(addressBox, 1, 6);

        GridPane.setFillWidth(titleField, true);
        GridPane.setFillWidth(firstNameField, true);
        GridPane.setFillWidth(lastNameField, true);
        GridPane.setFillWidth(emailField, true);
        GridPane.setFillWidth(phoneField, true);
        GridPane.setFillWidth(companyField, true);
        GridPane.setFillWidth(addressBox, true);

        GridPane.setHgrow(titleField, Priority.ALWAYS);
        GridPane.setHgrow(firstNameField, Priority.ALWAYS);
        GridPane.setHgrow(lastNameField, Priority.ALWAYS);
        GridPane.setHgrow(emailField, Priority.ALWAYS);
        GridPane.setHgrow(phoneField, Priority.ALWAYS);
        GridPane.setHgrow(companyField, Priority.ALWAYS);

        GridPane.setHgrow(addressButton, Priority.ALWAYS);
        GridPane.setHgrow(addressBox, Priority.ALWAYS);

        // -- validation

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.title", customerTitleProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Each new-customer check depends on the flag as well as its field, so opening
                    // or closing the form re-runs it; with the form closed the condition is false
                    // and any warning goes away. Whitespace counts as blank, so "  " is reported
                    // missing.
                    if (isNewCustomer() && StringUtils.isBlank(getCustomerTitle())) {
                        context.warn("Missing salutation");
                    }
                })
                .decorates(titleField);

        // Same pattern as the salutation check; these text checks use warn, a lower severity than
        // the error used for the missing address below.
        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.first.name", customerFirstNameProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewCustomer() && StringUtils.isBlank(getCustomerFirstName())) {
                        context.warn("Missing first name");
                    }
                })
                .decorates(firstNameField);

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.last.name", customerLastNameProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewCustomer() && StringUtils.isBlank(getCustomerLastName())) {
                        context.warn("Missing last name");
                    }
                })
                .decorates(lastNameField);

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.mail", customerMailProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewCustomer() && StringUtils.isBlank(getCustomerMail())) {
                        context.warn("Missing email");
                    }
                })
                .decorates(emailField);

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.phone", customerPhoneNumberProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewCustomer() && StringUtils.isBlank(getCustomerPhoneNumber())) {
                        context.warn("Missing phone number");
                    }
                })
                .decorates(phoneField);

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.company", customerCompanyNameProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewCustomer() && StringUtils.isBlank(getCustomerCompanyName())) {
                        context.warn("Missing company name");
                    }
                })
                .decorates(companyField);

        validatorCustomer.createCheck()
                .dependsOn("customer.new.flag", newCustomerProperty())
                .dependsOn("customer.address", customerAddressProperty())
                .immediateClear()
                .withMethod(context -> {
                    // The address is the only new-customer item raised as an error, and it
                    // decorates the edit button because the map view is hidden until an address
                    // exists.
                    if (isNewCustomer() && getCustomerAddress() == null) {
                        context.error("Missing address");
                    }
                })
                .decorates(addressButton);

        return gridPane;
    }

    /**
     * Builds the general page: quotation name and description, then an agent chosen by search or
     * entered as a new agent in a section that the add-agent toggle reveals.
     */
    private Node createGeneralStep() {

        // -- quotation name

        Label nameLabel = new Label("Quotation Name");
        Label descriptionLabel = new Label("Description");
        Label agentLabel = new Label("Agent Name");

        TextField quotationNameField = new TextField();
        quotationNameField.textProperty().bindBidirectional(nameProperty());

        ResizableTextArea descriptionTextArea = new ResizableTextArea();
        descriptionTextArea.setWrapText(true);
        descriptionTextArea.textProperty().bindBidirectional(descriptionProperty());

        BrokerAgentSearchField brokerAgentSearchField = shell.getInstance(BrokerAgentSearchField.class);
        // Editor text and selection are bound separately: agentName holds whatever is typed,
        // brokerAgent holds the selected item.
        brokerAgentSearchField.getEditor().textProperty().bindBidirectional(agentNameProperty());
        brokerAgentSearchField.selectedItemProperty().bindBidirectional(brokerAgentProperty());
        // Disabled straight from newAgent, which matches the toggle because the two are bound both
        // ways below. Unlike the customer page, turning the toggle on does not clear the chosen
        // agent.
        brokerAgentSearchField.disableProperty().bind(newAgentProperty());

        ToggleButton addAgentButton = new ToggleButton();
        addAgentButton.textProperty().bind(Bindings.createStringBinding(() -> {
            if (addAgentButton.isSelected()) {
                return "Remove New Agent";
            } else {
                return "Add New Agent";
            }
        }, addAgentButton.selectedProperty()));
        addAgentButton.getStyleClass().add("add-agent-button");
        addAgentButton.setMaxHeight(Double.MAX_VALUE);
        addAgentButton.selectedProperty().bindBidirectional(newAgentProperty());

        FontIcon fontIcon = new FontIcon();
        fontIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> {
            if (addAgentButton.isSelected()) {
                return MaterialDesign.MDI_MINUS;
            } else {
                return MaterialDesign.MDI_PLUS;
            }
        }, addAgentButton.selectedProperty()));
        StackPane fontIconWrapper = new StackPane(fontIcon);
        fontIconWrapper.getStyleClass().add("wrapper");

        addAgentButton.setGraphic(fontIconWrapper);

        // The hidden section is unmanaged too, so the grid shrinks back to three rows while the
        // toggle is off.
        Node newAgentSection = createNewAgentSection();
        newAgentSection.visibleProperty().bind(addAgentButton.selectedProperty());
        newAgentSection.managedProperty().bind(addAgentButton.selectedProperty());

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("general-grid-pane");

        gridPane.add(nameLabel, 0, 0);
        gridPane.add(descriptionLabel, 0, 1);
        gridPane.add(agentLabel, 0, 2);

        gridPane.add(quotationNameField, 1, 0);
        gridPane.add(descriptionTextArea, 1, 1);
        gridPane.add(brokerAgentSearchField, 1, 2);
        gridPane.add(addAgentButton, 2, 2);
        gridPane.add(newAgentSection, 0, 3);

        GridPane.setFillWidth(quotationNameField, true);

        // The description spans columns 1 and 2, reaching under the toggle column.
        GridPane.setColumnSpan(descriptionTextArea, 2);
        GridPane.setFillWidth(descriptionTextArea, true);

        GridPane.setFillWidth(brokerAgentSearchField, true);
        GridPane.setHalignment(addAgentButton, HPos.CENTER);
        GridPane.setFillHeight(addAgentButton, true);

        GridPane.setHgrow(newAgentSection, Priority.ALWAYS);
        GridPane.setHgrow(quotationNameField, Priority.ALWAYS);
        GridPane.setHgrow(descriptionTextArea, Priority.ALWAYS);
        GridPane.setHgrow(brokerAgentSearchField, Priority.ALWAYS);

        GridPane.setColumnSpan(newAgentSection, 3);

        // -- validation

        validatorGeneral.createCheck()
                .dependsOn("quotation.name", nameProperty())
                .immediateClear()
                .withMethod(context -> {
                    // The name is the only required text here: blank gives an error, while a blank
                    // description only warns.
                    if (StringUtils.isBlank(getName())) {
                        context.error("Quotation name is missing");
                    }
                })
                .decorates(quotationNameField);

        validatorGeneral.createCheck()
                .dependsOn("quotation.description", descriptionProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (StringUtils.isBlank(getDescription())) {
                        context.warn("Quotation description is missing");
                    }
                })
                .decorates(descriptionTextArea);

        validatorGeneral.createCheck()
                .dependsOn("quotation.new-agent", brokerAgentProperty())
                .dependsOn("quotation.new-agent.flag", newAgentProperty())
                .immediateClear()
                .withMethod(context -> {
                    // With the toggle off an existing agent must be selected; with it on this
                    // passes and the three new-agent checks apply instead.
                    if (!isNewAgent() && getBrokerAgent() == null) {
                        context.error("Missing agent");
                    }
                })
                .decorates(brokerAgentSearchField);

        // Minimum height follows the preferred height, so the grid is not squeezed below its
        // content when space is short.
        gridPane.setMinHeight(Region.USE_PREF_SIZE);

        return gridPane;
    }

    /**
     * Builds the new-agent form: name, email, a broker company picked by search, and a button to
     * create a company on the spot; its checks go to the general validator and apply only while
     * newAgent is true.
     */
    private Node createNewAgentSection() {

        Label agentNameLabel = new Label("Name");
        Label agentEmailLabel = new Label("Email Address");
        Label agentBrokerCompanyLabel = new Label("Broker Company");

        TextField brokerAgentNameField = new TextField();
        brokerAgentNameField.textProperty().bindBidirectional(newAgentNameProperty());

        EmailField brokerAgentEmailField = new EmailField();
        brokerAgentEmailField.emailAddressProperty().bindBidirectional(newAgentEmailProperty());

        BrokerAgentCompanySearchField brokerAgentCompanySearchField = shell.getInstance(BrokerAgentCompanySearchField.class);
        // Two-way, so a company selected in the field, including one created through the dialog,
        // lands in newAgentCompany.
        brokerAgentCompanySearchField.selectedItemProperty().bindBidirectional(newAgentCompanyProperty());

        Button addBrokerCompanyButton = new Button("Add new broker company");
        // The field is passed in so the new company can be selected in it directly.
        addBrokerCompanyButton.setOnAction(evt -> addBrokerCompany(brokerAgentCompanySearchField));

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("new-agent-grid-pane");

        gridPane.add(agentNameLabel, 0, 0);
        gridPane.add(agentEmailLabel, 0, 1);
        gridPane.add(agentBrokerCompanyLabel, 0, 2);

        gridPane.add(brokerAgentNameField, 1, 0);
        gridPane.add(brokerAgentEmailField, 1, 1);
        gridPane.add(brokerAgentCompanySearchField, 1, 2);
        gridPane.add(addBrokerCompanyButton, 1, 3);

        GridPane.setFillWidth(brokerAgentNameField, true);
        GridPane.setFillWidth(brokerAgentEmailField, true);
        GridPane.setFillWidth(brokerAgentCompanySearchField, true);

        GridPane.setHgrow(brokerAgentNameField, Priority.ALWAYS);
        GridPane.setHgrow(brokerAgentEmailField, Priority.ALWAYS);
        GridPane.setHgrow(brokerAgentCompanySearchField, Priority.ALWAYS);

        // -- validation

        validatorGeneral.createCheck()
                .dependsOn("quotation.new-agent1", newAgentProperty())
                .dependsOn("quotation.new-agent.name", newAgentNameProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Gated by the flag like the customer form, and the flag is a dependency so
                    // toggling re-runs the check; unlike the customer form, these three raise
                    // errors, not warnings.
                    if (isNewAgent() && StringUtils.isBlank(getNewAgentName())) {
                        context.error("Missing agent name");
                    }
                })
                .decorates(brokerAgentNameField);
        validatorGeneral.createCheck()
                .dependsOn("quotation.new-agent2", newAgentProperty())
                .dependsOn("quotation.new-agent.mail", newAgentEmailProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewAgent() && StringUtils.isBlank(getNewAgentEmail())) {
                        context.error("Missing agent mail");
                    }
                })
                .decorates(brokerAgentEmailField);
        validatorGeneral.createCheck()
                .dependsOn("quotation.new-agent3", newAgentProperty())
                .dependsOn("quotation.new-agent.company", newAgentCompanyProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (isNewAgent() && getNewAgentCompany() == null) {
                        context.error("Missing agent company");
                    }
                })
                .decorates(brokerAgentCompanySearchField);

        return gridPane;
    }

    /**
     * Asks for a company name, creates the company through the service, then selects it in the
     * given field; nothing happens unless the dialog closes with OK, and the service call runs
     * through the shell.
     */
    private void addBrokerCompany(BrokerAgentCompanySearchField brokerAgentCompanySearchField) {
        DialogPane.Dialog<String> dialog = shell.showTextInput("Add Broker Company", "Enter the name for the new broker company", "", false);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                var company = new BrokerAgentCompany();
                // The entered name is trimmed before sending, so "  Example Brokers  " is created
                // as "Example Brokers".
                company.setName(dialog.getValue().trim());
                shell.execute(ServiceInvocation.create("Creating broker company ...", () -> brokerAgentService.createAgentCompany(company).execute()).onSuccess(newCompany -> {
                    // The new company is selected in the field and committed; since the field's
                    // selection is bound both ways to newAgentCompany, the agent company check
                    // sees it without a further search.
                    brokerAgentCompanySearchField.setSelectedItem(newCompany);
                    brokerAgentCompanySearchField.commit();
                }).onFailure((title, error) -> {
                    // Only a failure whose message contains this text, ignoring case, gets a
                    // specific warning here; this callback takes no action on any other failure.
                    if (StringUtils.containsIgnoreCase(error, "Found Company(s) with similar name")) {
                        shell.showWarning("Broker Already Exists", "Found Company(s) with similar name.");
                    }
                }));
            }
        });
    }

    /**
     * Builds the meter page: an MPRN entry, a lookup button and a meter view that appears once a
     * meter is present, with one check that a meter has been found.
     */
    private Node createMeterStep() {

        // -- lookup a meter via its MPRN

        Label meterLabel = new Label("Lookup via MPRN");

        TextField meterTextField = new TextField();
        meterTextField.setPromptText("Enter MPRN number");

        // -- the view that shows the looked up meter

        ElectricityMeterView meterView = shell.getInstance(ElectricityMeterView.class);
        ((Region) meterView.getView()).setMinWidth(Region.USE_PREF_SIZE);
        // Two-way, so the meter card and the check follow whichever side changes.
        meterView.getController().meterProperty().bindBidirectional(meterProperty());
        // Visible and managed follow a non-null meter, so the page shows only the entry row until
        // a lookup succeeds.
        meterView.getView().visibleProperty().bind(meterView.getController().meterProperty().isNotNull());
        meterView.getView().managedProperty().bind(meterView.getController().meterProperty().isNotNull());

        Button lookupButton = createLookupButton(meterView, meterTextField);

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("meter-grid-pane");

        gridPane.add(meterLabel, 0, 0);
        gridPane.add(meterTextField, 1, 0);
        gridPane.add(lookupButton, 2, 0);
        // The view sits under the text field and spans columns 1 and 2, lining up with the field
        // and button rather than the label.
        gridPane.add(meterView.getView(), 1, 1);

        GridPane.setFillHeight(lookupButton, true);

        GridPane.setFillWidth(meterTextField, true);
        GridPane.setHgrow(meterTextField, Priority.ALWAYS);

        GridPane.setColumnSpan(meterView.getView(), 2);
        GridPane.setFillWidth(meterView.getView(), true);
        GridPane.setHgrow(meterView.getView(), Priority.ALWAYS);

        // -- validation

        validatorMeter.createCheck()
                .dependsOn("quotation.meter", meterProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Decorates the MPRN field because the meter view is hidden while no meter
                    // exists.
                    if (getMeter() == null) {
                        context.error("Missing meter");
                    }
                })
                .decorates(meterTextField);

        return gridPane;
    }

    /**
     * Returns the lookup button; its handler reduces the input to digits and asks the meter data
     * hub for the meter, showing it in the view on success.
     */
    private Button createLookupButton(ElectricityMeterView meterView, TextField meterTextField) {
        Button lookupButton = new Button("LOOKUP");
        lookupButton.setMaxHeight(Double.MAX_VALUE);
        lookupButton.setOnAction(evt -> {
            // Clears the meter first so an earlier result is not shown beside a new number; the
            // meter check reports missing until the new lookup succeeds, and stays so if it fails.
            meterView.getController().setMeter(null);
            // Keeps digits only and writes them back so the field shows what was sent: "12
            // 3456-789" becomes "123456789", and input with no digits sends an empty string.
            String mprn = meterTextField.getText().replaceAll("[^0-9]", "");
            meterTextField.setText(mprn);
            shell.execute(ServiceInvocation.create("Performing meter lookup ...", () -> meterDataHubServices.getElectricityMeterByMPRN(mprn).execute()).onSuccess(electricityMeter -> {
                meterView.getController().setMeter(electricityMeter);
            }));
        });
        return lookupButton;
    }

    /**
     * Builds the consumption page with two number fields of two decimal places bound to eac and
     * kva; only eac is checked.
     */
    private Node createConsumptionStep() {

        // -- estimated annual consumption

        Label eacLabel = new Label("Estimated Annual Consumption");

        DoubleNumberTextField eacField = new DoubleNumberTextField();
        eacField.setFractionDigits(2);
        eacField.setPromptText("Consumption");
        eacField.valueProperty().bindBidirectional(eacProperty());

        // -- kva

        Label kvaLabel = new Label("Annual Kilo Voltage");

        DoubleNumberTextField kvaField = new DoubleNumberTextField();
        kvaField.setFractionDigits(2);
        kvaField.valueProperty().bindBidirectional(kvaProperty());
        kvaField.setPromptText("Annual Kilo Voltage");

        GridPane gridPane = new GridPane();
        // Reuses the meter page's style class, so both grids share the same styling.
        gridPane.getStyleClass().add("meter-grid-pane");

        gridPane.add(eacLabel, 0, 0);
        gridPane.add(eacField, 1, 0);
        gridPane.add(kvaLabel, 0, 1);
        gridPane.add(kvaField, 1, 1);

        GridPane.setFillWidth(eacField, true);
        GridPane.setFillWidth(kvaField, true);

        GridPane.setHgrow(eacField, Priority.ALWAYS);
        GridPane.setHgrow(kvaField, Priority.ALWAYS);

        // -- validation

        validatorConsumption.createCheck()
                .dependsOn("eac", eacProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Rejects null and anything not above zero: the default 0.0 and -5.0 fail,
                    // 0.01 passes. Writing !(x > 0) rather than x <= 0 also rejects NaN, because
                    // comparisons with NaN are false.
                    if (getEac() == null || !(getEac() > 0)) {
                        context.error("Missing estimated annual consumption value");
                    }
                })
                .decorates(eacField);

        return gridPane;
    }

    /**
     * Builds the rate plan page: two checkboxes acting as a pair of options mirrored into
     * newRatePlan, and a search field for an existing plan that hides when a new plan is chosen.
     */
    private Node createRatePlanStep() {

        // -- new or existing plan

        Label ratePlanLabel = new Label("Rate Plan");

        CheckBox newPlanBox = new CheckBox("New Rate Plan");
        newPlanBox.setMaxWidth(Double.MAX_VALUE);

        CheckBox existingPlanBox = new CheckBox("Existing Rate Plan");
        existingPlanBox.setMaxWidth(Double.MAX_VALUE);

        // Each box writes its meaning into newRatePlan, and the property listener below writes
        // back into both boxes, so after any click exactly one is ticked. Example: with Existing
        // ticked, clicking it unticks it, sets newRatePlan to true, and the listener ticks New.
        newPlanBox.selectedProperty().addListener(it -> {
            if (!updatingNewRatePlanProperty) {
                setNewRatePlan(newPlanBox.isSelected());
            }
        });
        existingPlanBox.selectedProperty().addListener(it -> {
            if (!updatingNewRatePlanProperty) {
                setNewRatePlan(!existingPlanBox.isSelected());
            }
        });
        newRatePlanProperty().addListener(it -> {
            // The guard is reset in finally, so an exception while setting the boxes cannot leave
            // their listeners ignored for good.
            updatingNewRatePlanProperty = true;
            try {
                newPlanBox.setSelected(isNewRatePlan());
                existingPlanBox.setSelected(!isNewRatePlan());
            } finally {
                updatingNewRatePlanProperty = false;
            }
        });

        // Starts with Existing ticked; newRatePlan is already false, so the property does not
        // change and New stays unticked, which is the matching state.
        existingPlanBox.setSelected(true);

        RatePlanSearchField ratePlanSearchField = shell.getInstance(RatePlanSearchField.class);
        // Only visibility follows the flag; managed is not bound, so the hidden field keeps its
        // row, and its selection stays, so ratePlan keeps any plan already loaded.
        ratePlanSearchField.visibleProperty().bind(newRatePlanProperty().not());
        // Copies each selection into ratePlanLite, which starts the full plan lookup in the
        // constructor's listener.
        ratePlanSearchField.selectedItemProperty().addListener(it -> setRatePlanLite(ratePlanSearchField.getSelectedItem()));

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rate-plan-grid-pane");

        gridPane.add(ratePlanLabel, 0, 0);
        gridPane.add(newPlanBox, 1, 0);
        gridPane.add(existingPlanBox, 2, 0);
        gridPane.add(ratePlanSearchField, 1, 1);

        GridPane.setFillWidth(newPlanBox, true);
        GridPane.setFillWidth(existingPlanBox, true);
        GridPane.setHgrow(newPlanBox, Priority.ALWAYS);
        GridPane.setHgrow(existingPlanBox, Priority.ALWAYS);

        GridPane.setColumnSpan(ratePlanSearchField, 2);
        GridPane.setFillWidth(ratePlanSearchField, true);

        // -- validation

        validatorRatePlan.createCheck()
                .dependsOn("rate.plan.flag", newRatePlanProperty())
                .dependsOn("rate.plan", ratePlanProperty())
                .immediateClear()
                .withMethod(context -> {
                    // With Existing chosen the loaded full plan is required, not just the search
                    // hit; with New chosen this passes whatever ratePlan holds.
                    if (!isNewRatePlan() && getRatePlan() == null) {
                        context.error("Missing rate plan selection");
                    }
                })
                .decorates(ratePlanSearchField);


        return gridPane;
    }

    /**
     * Builds the validity page: how long the quotation stays valid, its start date and a contract
     * length, each chosen from fixed options or a calendar and each checked.
     */
    private Node createValidityPeriodStep() {

        // -- validity period

        Label periodLabel = new Label("Period");
        Label validFromLabel = new Label("Valid From");
        Label contractLengthLabel = new Label("Contract Length");

        ComboBox<Period> periodComboBox = new ComboBox<>();
        periodComboBox.setMaxWidth(Double.MAX_VALUE);
        periodComboBox.valueProperty().bindBidirectional(validityPeriodProperty());

        Period oneDay = Period.ofDays(1);
        Period twoDays = Period.ofDays(2);
        Period oneWeek = Period.ofWeeks(1);
        Period twoWeeks = Period.ofWeeks(2);
        Period oneMonth = Period.ofMonths(1);

        // Labels are matched by identity against these five instances, so only the exact objects
        // put into the combo box get a label; an equal Period built elsewhere, for example one
        // passed to setValidityPeriod, shows as empty text.
        periodComboBox.setConverter(new SimpleStringConverter<>(value -> {
            if (value == oneDay) return "1 day";
            if (value == twoDays) return "2 days";
            if (value == oneWeek) return "1 week";
            if (value == twoWeeks) return "2 weeks";
            if (value == oneMonth) return "1 month";
            return "";
        }, ""));
        // Set before the items are added; through the two-way binding this also makes two days the
        // initial validityPeriod.
        periodComboBox.setValue(twoDays);

        // -- valid from

        CrmCalendarPicker validFromDatePicker = new CrmCalendarPicker();
        // The picker starts at the construction date already held in validityFromDate.
        validFromDatePicker.valueProperty().bindBidirectional(validityFromDateProperty());

        // -- contract length

        ComboBox<ContractLength> contractLengthBox = new ComboBox<>();
        contractLengthBox.setMaxWidth(Double.MAX_VALUE);
        contractLengthBox.valueProperty().bindBidirectional(contractLengthProperty());

        periodComboBox.getItems().setAll(oneDay, twoDays, oneWeek, twoWeeks, oneMonth);

        // Offers one year, two years and six months; one year is preselected below and so becomes
        // contractLength through the binding.
        ContractLength cl1 = new ContractLength();
        cl1.setLength(1);
        cl1.setContractLengthType(ContractLengthType.YEARS);
        ContractLength cl2 = new ContractLength();
        cl2.setLength(2);
        cl2.setContractLengthType(ContractLengthType.YEARS);
        ContractLength cl3 = new ContractLength();
        cl3.setLength(6);
        cl3.setContractLengthType(ContractLengthType.MONTHS);

        contractLengthBox.getItems().setAll(cl1, cl2, cl3);
        contractLengthBox.setValue(cl1);

        // -- grid pane

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("validity-grid-pane");

        gridPane.add(periodLabel, 0, 0);
        gridPane.add(validFromLabel, 0, 1);
        gridPane.add(contractLengthLabel, 0, 2);
        gridPane.add(periodComboBox, 1, 0);
        gridPane.add(validFromDatePicker, 1, 1);
        gridPane.add(contractLengthBox, 1, 2);

        GridPane.setFillWidth(periodComboBox, true);
        GridPane.setFillWidth(validFromDatePicker, true);
        GridPane.setFillWidth(contractLengthBox, true);

        // -- validation

        validatorValidity.createCheck()
                .dependsOn("validity.period", validityPeriodProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (getValidityPeriod() == null) {
                        context.error("Missing validity period");
                    }
                })
                .decorates(periodComboBox);
        validatorValidity.createCheck()
                .dependsOn("validity.from", validityFromDateProperty())
                .immediateClear()
                .withMethod(context -> {
                    // Compared with LocalDate.now() each time the check runs: today and later
                    // pass, any earlier date fails, so a date that was today when set counts as
                    // past from the next day on.
                    if (getValidityFromDate() == null) {
                        context.error("Missing validity start data");
                    } else {
                        if (getValidityFromDate().isBefore(LocalDate.now())) {
                            context.error("Start data is in the past.");
                        }
                    }
                })
                .decorates(validFromDatePicker);
        validatorValidity.createCheck()
                .dependsOn("validity.contract.length", contractLengthProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (getContractLength() == null) {
                        context.error("Missing contract length");
                    }
                })
                .decorates(contractLengthBox);

        return gridPane;
    }

    /**
     * The accessors below wrap the properties one to one; a setter fires the same listeners and
     * bindings as user input, so it also updates the bound control.
     */
    public LocalDate getValidityFromDate() {
        return validityFromDate.get();
    }

    /**
     * Private, so only this class can bind to or listen on it; outside code gets the plain getter
     * and setter.
     */
    private ObjectProperty<LocalDate> validityFromDateProperty() {
        return validityFromDate;
    }

    /**
     * A date before today makes the validity check fail.
     */
    public void setValidityFromDate(LocalDate validityFromDate) {
        this.validityFromDate.set(validityFromDate);
    }

    public Period getValidityPeriod() {
        return validityPeriod.get();
    }

    private ObjectProperty<Period> validityPeriodProperty() {
        return validityPeriod;
    }

    /**
     * Only the five Period instances created on the validity page get a label in its combo box;
     * any other value shows as empty text.
     */
    public void setValidityPeriod(Period validityPeriod) {
        this.validityPeriod.set(validityPeriod);
    }

    public ContractLength getContractLength() {
        return contractLength.get();
    }

    private ObjectProperty<ContractLength> contractLengthProperty() {
        return contractLength;
    }

    /**
     * Pushed into the contract length combo box through its two-way binding.
     */
    public void setContractLength(ContractLength contractLength) {
        this.contractLength.set(contractLength);
    }

    public boolean isNewRatePlan() {
        return newRatePlan.get();
    }

    private BooleanProperty newRatePlanProperty() {
        return newRatePlan;
    }

    /**
     * Through the listener and binding on this property, also flips the two rate plan checkboxes
     * and the search field's visibility.
     */
    public void setNewRatePlan(boolean newRatePlan) {
        this.newRatePlan.set(newRatePlan);
    }

    public RatePlanLite getRatePlanLite() {
        return ratePlanLite.get();
    }

    private ObjectProperty<RatePlanLite> ratePlanLiteProperty() {
        return ratePlanLite;
    }

    /**
     * Starts the full rate plan lookup; null clears ratePlan at once. The search field's listener
     * overwrites this on its next selection change.
     */
    public void setRatePlanLite(RatePlanLite ratePlanLite) {
        this.ratePlanLite.set(ratePlanLite);
    }

    public ElectricityMeter getMeter() {
        return meter.get();
    }

    private ObjectProperty<ElectricityMeter> meterProperty() {
        return meter;
    }

    /**
     * A non-null meter shows the meter card on the meter page; null hides it.
     */
    public void setMeter(ElectricityMeter meter) {
        this.meter.set(meter);
    }

    public BrokerAgent getBrokerAgent() {
        return brokerAgent.get();
    }

    private ObjectProperty<BrokerAgent> brokerAgentProperty() {
        return brokerAgent;
    }

    /**
     * Bound both ways to the agent search field, so this also selects the agent there.
     */
    public void setBrokerAgent(BrokerAgent brokerAgent) {
        this.brokerAgent.set(brokerAgent);
    }

    public String getName() {
        return name.get();
    }

    private StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getDescription() {
        return description.get();
    }

    private StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public String getAgentName() {
        return agentName.get();
    }

    private StringProperty agentNameProperty() {
        return agentName;
    }

    /**
     * Sets the agent search editor text only; brokerAgent, which the general page checks, is
     * unchanged.
     */
    public void setAgentName(String agentName) {
        this.agentName.set(agentName);
    }

    public boolean isNewAgent() {
        return newAgent.get();
    }

    private BooleanProperty newAgentProperty() {
        return newAgent;
    }

    /**
     * Also flips the add-agent toggle, which reveals the new-agent section and disables the agent
     * search field.
     */
    public void setNewAgent(boolean newAgent) {
        this.newAgent.set(newAgent);
    }

    public String getNewAgentName() {
        return newAgentName.get();
    }

    private StringProperty newAgentNameProperty() {
        return newAgentName;
    }

    public void setNewAgentName(String newAgentName) {
        this.newAgentName.set(newAgentName);
    }

    public BrokerAgentCompany getNewAgentCompany() {
        return newAgentCompany.get();
    }

    private ObjectProperty<BrokerAgentCompany> newAgentCompanyProperty() {
        return newAgentCompany;
    }

    /**
     * Bound both ways to the broker company search field's selection.
     */
    public void setNewAgentCompany(BrokerAgentCompany newAgentCompany) {
        this.newAgentCompany.set(newAgentCompany);
    }

    public String getNewAgentEmail() {
        return newAgentEmail.get();
    }

    private StringProperty newAgentEmailProperty() {
        return newAgentEmail;
    }

    public void setNewAgentEmail(String newAgentEmail) {
        this.newAgentEmail.set(newAgentEmail);
    }

    public boolean isNewCustomer() {
        return newCustomer.get();
    }

    /**
     * Public, unlike the general and validity properties, so outside code can bind to or listen on
     * the customer state.
     */
    public BooleanProperty newCustomerProperty() {
        return newCustomer;
    }

    /**
     * Passing true also clears the customer search through the toggle's listener, and with it the
     * loaded customer.
     */
    public void setNewCustomer(boolean newCustomer) {
        this.newCustomer.set(newCustomer);
    }

    public BasicQuerySearchResults getCustomerSearchResult() {
        return customerSearchResult.get();
    }

    public ObjectProperty<BasicQuerySearchResults> customerSearchResultProperty() {
        return customerSearchResult;
    }

    /**
     * Throws once the property is bound to the customer search field, which happens while the
     * constructor builds the customer page.
     */
    public void setCustomerSearchResult(BasicQuerySearchResults customerSearchResult) {
        this.customerSearchResult.set(customerSearchResult);
    }

    public String getCustomerTitle() {
        return customerTitle.get();
    }

    public StringProperty customerTitleProperty() {
        return customerTitle;
    }

    public void setCustomerTitle(String customerTitle) {
        this.customerTitle.set(customerTitle);
    }

    public String getCustomerFirstName() {
        return customerFirstName.get();
    }

    public StringProperty customerFirstNameProperty() {
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName.set(customerFirstName);
    }

    public String getCustomerLastName() {
        return customerLastName.get();
    }

    public StringProperty customerLastNameProperty() {
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName.set(customerLastName);
    }

    public String getCustomerMail() {
        return customerMail.get();
    }

    public StringProperty customerMailProperty() {
        return customerMail;
    }

    public void setCustomerMail(String customerMail) {
        this.customerMail.set(customerMail);
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber.get();
    }

    public StringProperty customerPhoneNumberProperty() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber.set(customerPhoneNumber);
    }

    public String getCustomerCompanyName() {
        return customerCompanyName.get();
    }

    public StringProperty customerCompanyNameProperty() {
        return customerCompanyName;
    }

    public void setCustomerCompanyName(String customerCompanyName) {
        this.customerCompanyName.set(customerCompanyName);
    }

    public SummarizedAddress getCustomerAddress() {
        return customerAddress.get();
    }

    public ObjectProperty<SummarizedAddress> customerAddressProperty() {
        return customerAddress;
    }

    /**
     * Called from the address dialog on OK; a non-null value reveals the map view.
     */
    public void setCustomerAddress(SummarizedAddress customerAddress) {
        this.customerAddress.set(customerAddress);
    }

    public ElectricityRatePlan getRatePlan() {
        return ratePlan.get();
    }

    public ObjectProperty<ElectricityRatePlan> ratePlanProperty() {
        return ratePlan;
    }

    /**
     * Called when a rate plan lookup succeeds; setting it directly leaves ratePlanLite and the
     * search field unchanged.
     */
    public void setRatePlan(ElectricityRatePlan ratePlan) {
        this.ratePlan.set(ratePlan);
    }

    public Customer getCustomer() {
        return customer.get();
    }

    public ObjectProperty<Customer> customerProperty() {
        return customer;
    }

    /**
     * Called when a customer lookup succeeds or the search hit is cleared; setting it directly
     * satisfies the customer check without a search hit.
     */
    public void setCustomer(Customer customer) {
        this.customer.set(customer);
    }

    /**
     * Can return null if set so; the consumption check treats null as missing, so unboxing needs a
     * null check first.
     */
    public Double getEac() {
        return eac.get();
    }

    public ObjectProperty<Double> eacProperty() {
        return eac;
    }

    public void setEac(Double eac) {
        this.eac.set(eac);
    }

    /**
     * No check covers kva, so this can be 0.0, negative or null.
     */
    public Double getKva() {
        return kva.get();
    }

    public ObjectProperty<Double> kvaProperty() {
        return kva;
    }

    public void setKva(Double kva) {
        this.kva.set(kva);
    }
}
