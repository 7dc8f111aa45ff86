/*
 * Shows one customer service contract and lets the user edit it, with one of four layouts:
 * electricity, gas, device or subscription. Every time the contract property is invalidated,
 * updateView picks the View value from the contract's runtime type and fills the labels and the
 * conditions. It then starts asynchronous shell.execute loads for operation buttons, registration
 * data, broker data, the energy-efficiency certificate, the energy subscription flag, the
 * change-of-supplier graph and the tariff history. Edits to dates, additional fields, operations,
 * cooling-off and supply address go to the service for the current View, and their success
 * handlers pass the returned contract to updateContract. Broker data arrives in two steps: a
 * listener on the contract info loads the agent it names.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.treeview.TreeNode;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.sandec.mdfx.MarkdownView;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.autonomous.graph.client.AutonomousGraphServices;
import uk.co.pelmedor.crm.autonomous.graph.model.GraphModel;
import uk.co.pelmedor.crm.common.conditions.ConditionOutcome;
import uk.co.pelmedor.crm.common.conditions.CriteriaParameter;
import uk.co.pelmedor.crm.common.conditions.ParameterDataType;
import uk.co.pelmedor.crm.common.utils.ZonedDateTimeToStringConverter;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractCondition;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignment;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentDetailed;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentRequest;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.event.management.model.RegistrationStatusUpdate;
import uk.co.pelmedor.crm.market.data.hub.service.client.DccServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.EpcServices;
import uk.co.pelmedor.crm.market.data.model.epc.Certificate;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.contract.model.AgentType;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentContractInfo;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.ContractOperationsServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.CheckmarkView;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.EditButton;
import uk.co.pelmedor.desktop.crmshell.FramedPane;
import uk.co.pelmedor.desktop.crmshell.RegistrationStatusView;
import uk.co.pelmedor.desktop.crmshell.StatusLabel2;
import uk.co.pelmedor.desktop.crmshell.TypedAdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.MPAN;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.util.ContractStatusUtil;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.crmshell.view.EnergyEfficiencyView;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.ContextMenuBehaviour;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.util.GraphModelToTreeNodeParser;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractContractControllerBase;
import uk.co.pelmedor.desktop.ui.module.customer.view.CreateAdditionalFieldFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.DflowTreeView;
import uk.co.pelmedor.desktop.ui.module.customer.view.treeview.BusinessFlow;
import uk.gov.govtalk.people.bs7666.BSaddressStructure;

/**
 * Relies on inherited members (shell, infoBus, getSession, getContract, setContract, setState,
 * contractProperty) for every dialog, service call and piece of contract state used below.
 */
public class CSCController extends AbstractContractControllerBase {

    /**
     * Placeholder text for missing dates, broker values and meter types; the flow-name provider in
     * initialize uses its own identical literal.
     */
    private static final String UNKNOWN = "Unknown";

    /**
     * Visible and managed only while hasEnergySubscription is true, so it takes no layout space
     * for contracts without one.
     */
    @FXML
    private Hyperlink showMpanDataIngestionLink;

    /**
     * Shown in place of scIdValueLabel until the user asks to reveal the SC ID; the two are bound
     * to opposite values of showScId.
     */
    @FXML
    private HBox showScIdCoverBox;

    @FXML
    private Label specifyBrokerLabel;

    @FXML
    private Label brokerCompanyLabel;

    @FXML
    private Label brokerAgentLabel;

    @FXML
    private VBox brokerBox;

    /**
     * Visibility and layout are bound to showEnergyEfficiencyBox, so the whole box collapses when
     * no usable certificate is loaded.
     */
    @FXML
    private VBox energyEfficiencyBox;

    @FXML
    private CrmLabel lodgementDateLabel;

    @FXML
    private EnergyEfficiencyView energyEfficiencyView;

    @FXML
    private HBox brokerDetailsBox;

    @FXML
    private EditButton editBrokerButton;

    @FXML
    private DeleteButton deleteBrokerButton;

    @FXML
    private Label eacLabel;

    @FXML
    private Label upliftLabel;

    @FXML
    private Label brokerLabel;

    @FXML
    private Label agentLabel;

    @FXML
    private Button changeOfSupplierButton;

    @FXML
    private Label ebrsDiscountLabel;

    @FXML
    private Label tariffHistoryWarningLabel;

    /**
     * Goes to loading before the tariff history request, to success when it arrives, and to an
     * error state on failure or exception; newTariff also drives it.
     */
    @FXML
    private LoadingPane tariffHistoryLoadingPane;

    @FXML
    private Label mprnTitleLabel;

    @FXML
    private Label meterTypeTitleLabel;

    @FXML
    private Label scIdTitleLabel;

    @FXML
    private Label igtTitleLabel;

    @FXML
    private Label ldzTitleLabel;

    /**
     * Tracks the allowed-operations request; its visibility also depends on whether buttonBox has
     * any buttons.
     */
    @FXML
    private LoadingPane optionsLoadingPane;

    @FXML
    private SectionPaneWithFilterView<RegistrationStatusUpdate> registrationSectionPaneWithFilterView;

    @FXML
    private LoadingPane registrationLoadingPane;

    @FXML
    private DiscountsContainer discountsContainer;

    @FXML
    private AdditionalFieldsView additionalFieldsView;

    @FXML
    private TypedAdditionalFieldsView typedAdditionalFieldsView;

    /**
     * Holds one generated button per allowed operation name; cleared and rebuilt on every
     * successful operations load.
     */
    @FXML
    private HBox buttonBox;

    /**
     * Draws the cooling-off frame for electricity contracts; its close action asks the user to end
     * the cooling-off period.
     */
    @FXML
    private FramedPane framedPane;

    /**
     * Shows the contract status, an incomplete marker bound to the incomplete property, and the
     * latest registration summary as right text.
     */
    @FXML
    private StatusLabel2<ContractStatus> statusLabel;

    /**
     * Holds one ConditionView per service contract condition and is rebuilt from scratch by
     * updateConditionsBox.
     */
    @FXML
    private VBox conditionsBox;

    @FXML
    private Label supplyStartDateTitleLabel;

    @FXML
    private Label supplyStartDateLabel;

    @FXML
    private Label supplyEndDateTitleLabel;

    @FXML
    private CrmLabel supplyEndDateLabel;

    @FXML
    private Label contractStartDateLabel;

    @FXML
    private Label contractExpirationDateLabel;

    @FXML
    private Label contractSignedLabel;

    @FXML
    private Label supplyAddressLabel;

    @FXML
    private Label mprnValueLabel;

    @FXML
    private Label meterTypeValueLabel;

    @FXML
    private Label scIdValueLabel;

    @FXML
    private Label igtValueLabel;

    @FXML
    private Label ldzValueLabel;

    @FXML
    private RegistrationStatusView registrationStatusView;

    /**
     * Shows the sorted wrapper around tariffHistoryList, built in initialize, rather than the raw
     * list.
     */
    @FXML
    private AdvancedItemPagingListView<ServiceContractProductContractAssignmentDetailed> tariffHistoryListView;

    @Inject
    private UserServices userServices;

    @Inject
    private AuditTrailServices auditTrailServices;

    @Inject
    private ContractOperationsServices contractOperationsServices;

    @Inject
    private BillingServices billingServices;

    @Inject
    private AutonomousGraphServices autonomousGraphServices;

    @Inject
    private ProductDiscountersService productDiscountersService;

    @Inject
    private ContractStatusUtil contractStatusUtil;

    @Inject
    private Provider<TariffSetupWizard> tariffSetupWizardProvider;

    @Inject
    private GraphModelToTreeNodeParser graphModelToTreeNodeParser;

    @Inject
    private BrokerAgentService brokerAgentService;

    @Inject
    private EpcServices epcServices;

    @Inject
    private DccServices dccServices;

    /**
     * Starts as ELECTRICITY and is set by updateView from the contract's runtime type. Visibility
     * bindings and every per-type service switch read it. A contract of none of the four types
     * leaves the previous value in place.
     */
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view", View.ELECTRICITY);

    /**
     * True when at least one condition outcome is missing or not SUCCESS; set by
     * updateConditionsBox and bound to the status label's incomplete flag.
     */
    private final BooleanProperty incomplete = new SimpleBooleanProperty(this, "incomplete");

    /**
     * Reset to false by every updateView, so a newly shown contract hides its SC ID again until
     * onShowScIdLabel sets it.
     */
    private final BooleanProperty showScId = new SimpleBooleanProperty(this, "showScId", false);

    /**
     * Bound in initialize to a binding over the certificate, so it must never be set directly.
     */
    private final BooleanProperty showEnergyEfficiencyBox = new SimpleBooleanProperty(this, "showEnergyEfficiencyBox", false);

    /**
     * Null while loading, when there is no UPRN, or when the certificate service answers 404.
     * Listeners update the meter box style class and the rating view.
     */
    private final ObjectProperty<Certificate> energyEfficiencyCertificate = new SimpleObjectProperty<>(this, "energyEfficiencyCertificate");

    /**
     * Reset to false before each check and set only from the subscription service result, so a
     * failed or missing check hides the data-ingestion link.
     */
    private final BooleanProperty hasEnergySubscription = new SimpleBooleanProperty(this, "energySubscription");

    /**
     * Unsorted backing list for tariff assignments. Every change reruns validateTariffHistory, and
     * the list view shows a SortedList over it, newest first.
     */
    private final ObservableList<ServiceContractProductContractAssignmentDetailed> tariffHistoryList = FXCollections.observableArrayList();

    /**
     * Markdown issue texts rebuilt by each validation run and read only when the user opens the
     * issues dialog.
     */
    private final List<String> tariffHistoryIssues = new ArrayList<>();

    /**
     * Agent named by the current contract info; loaded after brokerAgentContractInfo changes and
     * cleared when the info has no agent id.
     */
    private final ObjectProperty<BrokerAgent> brokerAgent = new SimpleObjectProperty<>(this, "brokerAgent");

    /**
     * Broker link for the current contract. Null means no broker is set, which shows the specify
     * label and hides the delete button. Every change triggers loadBrokerAgent.
     */
    private final ObjectProperty<BrokerAgentContractInfo> brokerAgentContractInfo = new SimpleObjectProperty<>(this, "energySupplyContractSalesInfo");

    /**
     * Turns the London start-of-day timestamps built by convertDateToServerDateString into the
     * strings sent to the date-update services.
     */
    private final ZonedDateTimeToStringConverter converter = new ZonedDateTimeToStringConverter();

    /**
     * Null disables the change-of-supplier button. loadChangeOfSupplierStatus resets it to null
     * and fills it only with a graph that is not marked unavailable.
     */
    private final ObjectProperty<GraphModel> changeOfSupplierGraphModel = new SimpleObjectProperty<>(this, "changeOfSupplierGraphModel");

    /**
     * Wires bindings, listeners and callbacks once and loads no data itself; loading starts from
     * the contract listener registered near the end, so shell and the injected services must
     * already be set when this runs.
     */
    public void initialize(URL location, ResourceBundle resources) {
        showMpanDataIngestionLink.visibleProperty().bind(hasEnergySubscription);
        showMpanDataIngestionLink.managedProperty().bind(hasEnergySubscription);
        
        // The box is shown only when a certificate exists and both ratings are non-blank; for
        // example, current "72" with a blank potential rating gives false and hides it.
        showEnergyEfficiencyBox.bind(Bindings.createBooleanBinding(() -> {
            final Certificate certificate = this.energyEfficiencyCertificate.get();

            if (certificate != null) {
                return StringUtils.isNotBlank(certificate.currentEnergyEfficiency())
                        && StringUtils.isNotBlank(certificate.potentialEnergyEfficiency());
            }

            return false;
        }, energyEfficiencyCertificate));

        energyEfficiencyBox.visibleProperty().bind(this.showEnergyEfficiencyBox);
        energyEfficiencyBox.managedProperty().bind(this.showEnergyEfficiencyBox);

        // brokerBox carries the "last" style class exactly while no certificate is set, because
        // the energy-efficiency column after it is then empty.
        this.energyEfficiencyCertificate.addListener((it) -> {
            maybeMarkMeterBoxAsLastColumn();
        });

        // Applies the style class once now, since the listener above only fires on later changes
        // to the certificate.
        maybeMarkMeterBoxAsLastColumn();

        // Supply dates and MPRN apply only to energy supply contracts, so this binding hides them
        // for DEVICE and SUBSCRIPTION views.
        final BooleanBinding showEnergySupplyContract = (view.isEqualTo(View.ELECTRICITY).or(view.isEqualTo(View.GAS)));

        supplyStartDateTitleLabel.visibleProperty().bind(showEnergySupplyContract);
        supplyStartDateTitleLabel.managedProperty().bind(showEnergySupplyContract);

        supplyStartDateLabel.visibleProperty().bind(showEnergySupplyContract);
        supplyStartDateLabel.managedProperty().bind(showEnergySupplyContract);

        supplyEndDateTitleLabel.visibleProperty().bind(showEnergySupplyContract);
        supplyEndDateTitleLabel.managedProperty().bind(showEnergySupplyContract);

        supplyEndDateLabel.visibleProperty().bind(showEnergySupplyContract);
        supplyEndDateLabel.managedProperty().bind(showEnergySupplyContract);

        // The specify label and the delete button are bound to opposite null checks on the same
        // property, so exactly one of them is visible at any time.
        specifyBrokerLabel.visibleProperty().bind(brokerAgentContractInfoProperty().isNull());
        specifyBrokerLabel.managedProperty().bind(brokerAgentContractInfoProperty().isNull());

        deleteBrokerButton.visibleProperty().bind(brokerAgentContractInfoProperty().isNotNull());
        deleteBrokerButton.managedProperty().bind(brokerAgentContractInfoProperty().isNotNull());

        // Both the info and the agent are required. Because the agent loads only after the info
        // arrives, the label reads UNKNOWN in between and then switches to the company name.
        brokerLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            final BrokerAgentContractInfo info = getBrokerAgentContractInfo();
            final BrokerAgent agent = getBrokerAgent();

            if (info != null && agent != null) {
                return agent.getCompany().getName();
            }

            return UNKNOWN;
        }, brokerAgentProperty(), brokerAgentContractInfoProperty()));

        // Same rule as the broker label, showing the agent's own name rather than the company's.
        agentLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            final BrokerAgentContractInfo info = getBrokerAgentContractInfo();
            final BrokerAgent agent = getBrokerAgent();

            if (info != null && agent != null) {
                return agent.getName();
            }

            return UNKNOWN;
        }, brokerAgentProperty(), brokerAgentContractInfoProperty()));

        // Formats the EAC with Double.toString, so 12500 appears as "12500.0"; a null info or null
        // EAC gives UNKNOWN.
        eacLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            final BrokerAgentContractInfo info = getBrokerAgentContractInfo();
            if (info != null && info.getEac() != null) {
                return Double.toString(info.getEac());
            }
            return UNKNOWN;
        }, brokerAgentContractInfoProperty()));

        // Same formatting rule for uplift: 1.5 appears as "1.5", null gives UNKNOWN.
        upliftLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            final BrokerAgentContractInfo info = getBrokerAgentContractInfo();
            if (info != null && info.getUplift() != null) {
                return Double.toString(info.getUplift());
            }
            return UNKNOWN;
        }, brokerAgentContractInfoProperty()));

        // Drops the first character of the flow name and parses the rest as an int for
        // shell.getDFlowName. For example, "X12" looks up counter 12, while a null name gives
        // "Unknown". The remainder must be an integer, otherwise Integer.parseInt throws.
        registrationStatusView.setDflowNameProvider((RegistrationStatusUpdate statusUpdate) -> {
            final String statusUpdateFlowName = statusUpdate.getFlowName();
            return Optional.ofNullable(statusUpdateFlowName)
                    .map(str -> {
                        final String flowName = statusUpdateFlowName.substring(1);
                        final int flowCounter = Integer.parseInt(flowName);
                        return shell.getDFlowName(flowCounter);
                    })
                    .orElse("Unknown");
        });

        // The typed fields view is shown, and takes space, only when EnvUtil reports a development
        // environment.
        typedAdditionalFieldsView.setVisible(EnvUtil.isDev());
        typedAdditionalFieldsView.setManaged(EnvUtil.isDev());

        // Stays disabled until loadChangeOfSupplierStatus stores an available graph model.
        changeOfSupplierButton.disableProperty().bind(changeOfSupplierGraphModel.isNull());

        showScIdCoverBox.visibleProperty().bind(showScId.not());
        showScIdCoverBox.managedProperty().bind(showScId.not());

        scIdValueLabel.visibleProperty().bind(showScId);
        scIdValueLabel.managedProperty().bind(showScId);

        // The copy menu opens a warning dialog that offers both the contract ID and the SC ID. The
        // IDs are read from getContract() when a button is pressed, not when the menu is built.
        ContextMenuBehaviour.install(scIdValueLabel, () -> {
            MenuItem copyItem = new MenuItem("Copy");

            copyItem.setOnAction(evt -> {
                DialogPane dialogPane = shell.getDialogPane();
                DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(dialogPane, DialogPane.Type.CONFIRMATION);

                // The shared dialog pane gets a style class for this dialog only; the close
                // handler removes it so later dialogs on the same pane are not styled this way.
                UIUtil.addClassIfAbsent(dialogPane, "copy-id-pane");

                ButtonType contractId = new ButtonType("YES, COPY ‘CONTRACT ID’", ButtonBar.ButtonData.LEFT);
                ButtonType serviceContractId = new ButtonType("NO, COPY ‘SC ID’", ButtonBar.ButtonData.LEFT);
                ButtonType cancel = new ButtonType("CANCEL", ButtonBar.ButtonData.RIGHT);

                MarkdownView markdownView = new MarkdownView(MarkdownUtil.bold("Service Contract ID") + " is an internal ID, not intended for normal use. Are you sure you're not looking for " + MarkdownUtil.bold("Contract ID") + " instead?");

                markdownView.setMaxWidth(Double.MAX_VALUE);
                markdownView.setMinHeight(Region.USE_PREF_SIZE);

                StackPane.setAlignment(markdownView, Pos.CENTER_LEFT);

                dialog.setTitle("SC ID Warning");
                dialog.setContent(markdownView);
                dialog.getButtonTypes().setAll(contractId, serviceContractId, cancel);

                dialog.setOnClose(buttonType -> {
                    // Removing the class comes first so it also happens on cancel, before the
                    // early return.
                    dialogPane.getStyleClass().remove("copy-id-pane");

                    if (buttonType.equals(cancel)) {
                        return;
                    }

                    if (buttonType.equals(contractId)) {
                        String id = getContract().getId();
                        UIUtil.copyToClipboard(shell, "Copied contract ID to clipboard", id);
                    } else if (buttonType.equals(serviceContractId)) {
                        String scId = getContract().getServiceContractId();
                        UIUtil.copyToClipboard(shell, "Copied service contract ID to Clipboard", scId);
                    }
                });

                dialog.show();
            });

            return new ContextMenu(copyItem);
        });

        // The pane stays visible while buttons exist or while the status is anything but SUCCESS,
        // so a successful load that returns no operations collapses it, while loading or errors
        // keep it shown.
        optionsLoadingPane.visibleProperty().bind(
                Bindings.isNotEmpty(buttonBox.getChildren())
                        .or(optionsLoadingPane.statusProperty().isNotEqualTo(LoadingPane.LoadingStatus.SUCCESS))
        );
        optionsLoadingPane.managedProperty().bind(optionsLoadingPane.visibleProperty());

        // Uses the status utility's display names, then shows ACTIVE as a starting value until
        // updateView sets the real status.
        statusLabel.setStringProvider(status -> contractStatusUtil.getDisplayName(status));
        statusLabel.setStatus(ContractStatus.ACTIVE);

        // update registration UI
        registrationSectionPaneWithFilterView.expandedProperty().bind(
                registrationSectionPaneWithFilterView.getFilterView().itemsProperty().emptyProperty().not()
        );

        // The typed text becomes a predicate that is checked per update by isUpdateMatchingText.
        registrationSectionPaneWithFilterView.getFilterView().setTextFilterProvider(text
                -> (RegistrationStatusUpdate update) -> isUpdateMatchingText(update, text));
        // Any predicate change sends paging back to page 0, so a narrower filter never leaves the
        // view on a page past the end of the results.
        registrationSectionPaneWithFilterView.getFilterView().filterPredicateProperty().subscribe(
                () -> registrationStatusView.getPagingListView().setPage(0));

        // The status view shows the filtered list, whose source is bound to the session in
        // updateSession.
        registrationStatusView.updatesProperty().bind(
                registrationSectionPaneWithFilterView.getFilterView().filteredItemsProperty());
        registrationStatusView.setOnShowDetails(update -> {
            // A direction of "out", in any case, counts as outbound; the message goes to the
            // flow-file viewer with the outbound flag and its inverse.
            boolean outbound = update.getDirection().equalsIgnoreCase("out");
            String message = update.getMessage();
            if (message != null) {
                shell.showDTCFlowFile(message, outbound, !outbound);
            } else {
                shell.showWarning("Missing message", "The registration status does not provide any DTC flow data!");
            }
        });

        // The container gets the shell, billing services and target up front and sends add and
        // remove requests back to this controller's handlers, which pick the service by view.
        discountsContainer.setShell(shell);
        discountsContainer.setBillingServices(billingServices);
        discountsContainer.setDiscounterTarget(DiscounterTarget.SERVICE_CONTRACT);
        discountsContainer.setOnAddApplicability(this::addDiscounterToContract);
        discountsContainer.setOnRemoveApplicability(this::removeDiscounterFromContract);
        discountsContainer.setStatus(LoadingPane.LoadingStatus.SUCCESS);

        // Keeps the status label's incomplete marker equal to the result of the last
        // updateConditionsBox run.
        statusLabel.incompleteProperty().bind(incomplete);

        // The single entry point for loading: each invalidation of the contract property runs the
        // whole updateView sequence.
        contractProperty().addListener((InvalidationListener) it -> {
            updateView();
        });

        // make the UI containers collapse when they are empty
        conditionsBox.visibleProperty().bind(Bindings.isNotEmpty(conditionsBox.getChildren()));
        conditionsBox.managedProperty().bind(Bindings.isNotEmpty(conditionsBox.getChildren()));

        // Operation buttons share the same collapse-when-empty rule as the conditions box.
        buttonBox.visibleProperty().bind(Bindings.isNotEmpty(buttonBox.getChildren()));
        buttonBox.managedProperty().bind(Bindings.isNotEmpty(buttonBox.getChildren()));

        mprnTitleLabel.visibleProperty().bind(showEnergySupplyContract);
        mprnTitleLabel.managedProperty().bind(showEnergySupplyContract);

        mprnValueLabel.visibleProperty().bind(showEnergySupplyContract);
        mprnValueLabel.managedProperty().bind(showEnergySupplyContract);

        // Meter type applies only to electricity; the IGT and LDZ rows below apply only to gas.
        meterTypeTitleLabel.visibleProperty().bind(this.view.isEqualTo(View.ELECTRICITY));
        meterTypeTitleLabel.managedProperty().bind(this.view.isEqualTo(View.ELECTRICITY));

        meterTypeValueLabel.visibleProperty().bind(this.view.isEqualTo(View.ELECTRICITY));
        meterTypeValueLabel.managedProperty().bind(this.view.isEqualTo(View.ELECTRICITY));

        igtTitleLabel.visibleProperty().bind(this.view.isEqualTo(View.GAS));
        igtTitleLabel.managedProperty().bind(this.view.isEqualTo(View.GAS));

        igtValueLabel.visibleProperty().bind(this.view.isEqualTo(View.GAS));
        igtValueLabel.managedProperty().bind(this.view.isEqualTo(View.GAS));

        ldzTitleLabel.visibleProperty().bind(this.view.isEqualTo(View.GAS));
        ldzTitleLabel.managedProperty().bind(this.view.isEqualTo(View.GAS));

        ldzValueLabel.visibleProperty().bind(this.view.isEqualTo(View.GAS));
        ldzValueLabel.managedProperty().bind(this.view.isEqualTo(View.GAS));

        // The cooling-off frame is shown only for electricity contracts (see updateView), which is
        // why the electricity cooling-off endpoint is called. YES and OK both count as
        // confirmation, and the returned contract is passed to updateContract.
        framedPane.setOnClose(() -> {
            shell.showConfirmation("Cooling Off", "Are you sure you want to finish the cooling-off period?").onClose(buttonType -> {
                if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                    shell.execute(ServiceInvocation.create("Updating cooling off ...", () -> userServices.updateElectricityContractCoolingOff(false, getContract().getId()).execute())
                            .onSuccess(this::updateContract));
                }
            });
        });

        // Lets the fields view grow to its preferred height; add, edit and delete all go through
        // the per-view handlers below.
        additionalFieldsView.setMinHeight(Region.USE_PREF_SIZE);
        additionalFieldsView.setOnAdd(this::onAddAdditionalField);
        additionalFieldsView.setOnEdit(this::onEditAdditionalField);
        additionalFieldsView.setOnDelete(this::onDeleteAdditionalField);

        // The warning is shown only while its text is non-empty; validateTariffHistory sets the
        // text to null when the history passes.
        tariffHistoryWarningLabel.visibleProperty().bind(tariffHistoryWarningLabel.textProperty().isNotEmpty());
        tariffHistoryWarningLabel.managedProperty().bind(tariffHistoryWarningLabel.textProperty().isNotEmpty());
        // Reruns the gap and overlap check on every change to the backing list, whichever code
        // changed it.
        tariffHistoryList.subscribe(this::validateTariffHistory);

        SortedList<ServiceContractProductContractAssignmentDetailed> sortedList = new SortedList<>(tariffHistoryList);
        // Sorts newest start date first, so 2024-03-01 comes before 2023-10-01. If either date is
        // null the pair compares as equal and keeps its relative order.
        sortedList.setComparator((o1, o2) -> {
            if (o1.getStartDate() != null && o2.getStartDate() != null) {
                return o2.getStartDate().compareTo(o1.getStartDate());
            }
            return 0;
        });
        tariffHistoryListView.setItems(sortedList);

        // Each item view opens the assigned product when activated, and any history it reports
        // replaces the backing list, which triggers validation again.
        tariffHistoryListView.setItemViewFactory(listView -> {
            TariffHistoryListItemView historyItemView = shell.getInstance(TariffHistoryListItemView.class);
            historyItemView.setOnOpenItem(assignment -> shell.open(assignment.getProductContractDefinition().getProduct()));
            historyItemView.setHistoryConsumer((history) -> {
                tariffHistoryList.setAll(history.getContractAssignments());
            });
            return historyItemView;
        });

        // The second step of broker loading: each new contract info, including null, loads or
        // clears the agent.
        this.brokerAgentContractInfoProperty().addListener((InvalidationListener) it -> loadBrokerAgent());

        // Refreshes the rating view whenever the certificate is replaced or cleared.
        this.energyEfficiencyCertificate.addListener((InvalidationListener) it -> updateEnergyEfficiencyView());

    }

    /**
     * Splits the search on single spaces and matches if any word occurs, ignoring case, in any of
     * six fields, including the resolved flow name. For example, "rejected smith" matches an
     * update whose status contains "rejected". Null fields never match.
     */
    private boolean isUpdateMatchingText(RegistrationStatusUpdate update, String search) {
        String[] text = search.split(" ");
        return StringUtils.containsAnyIgnoreCase(update.getFlowName(), text)
                || StringUtils.containsAnyIgnoreCase(update.getSummary(), text)
                || StringUtils.containsAnyIgnoreCase(update.getStatus(), text)
                || StringUtils.containsAnyIgnoreCase(update.getSentTo(), text)
                || StringUtils.containsAnyIgnoreCase(update.getReceivedfrom(), text)
                || StringUtils.containsAnyIgnoreCase(registrationStatusView.getDflowNameProvider().call(update), text);
    }

    /**
     * Pairs an assignment with its start and end dates reduced to LocalDate, so time of day plays
     * no part in the gap and overlap checks.
     */
    private record TimeInterval(
            ServiceContractProductContractAssignmentDetailed serviceContractProductContractAssignmentDetailed,
            LocalDate start,
            LocalDate end) {

    }

    /**
     * Rebuilds the issue list and the warning text from the current backing list. Every assignment
     * is read with getStartDate().toLocalDate() and getEndDate().toLocalDate() without a null
     * check, so each one needs both dates.
     */
    private void validateTariffHistory() {
        this.tariffHistoryIssues.clear();
        TimeInterval[] intervals = new TimeInterval[this.tariffHistoryList.size()];

        for (int i = 0; i<this.tariffHistoryList.size(); i++) {
            ServiceContractProductContractAssignmentDetailed details = this.tariffHistoryList.get(i);

            intervals[i] = new TimeInterval(details, details.getStartDate().toLocalDate(), details.getEndDate().toLocalDate());
        }

        // An empty or single-entry history has no neighbours to compare and always passes.
        boolean valid = checkIntervals(intervals);

        if (valid) {
            tariffHistoryWarningLabel.setText(null);
        } else {
            tariffHistoryWarningLabel.setText("History contains tariffs with invalid start and end dates (click for more information).");
        }
    }

    /**
     * Sorts the intervals in place by start date and compares only neighbours. Overlap: end is not
     * before the next start. Gap: end plus one day is before the next start. For example, end
     * 2024-03-31 and next start 2024-04-01 is clean, end 2024-04-01 is an overlap, and end
     * 2024-03-30 is a gap.
     */
    private boolean checkIntervals(TimeInterval[] intervals) {
        Arrays.sort(intervals, Comparator.comparing(i -> i.start));

        boolean success = true;

        for (int i = 0; i < intervals.length - 1; i++) {
            ServiceContractProductContractAssignmentDetailed a = intervals[i].serviceContractProductContractAssignmentDetailed;
            ServiceContractProductContractAssignmentDetailed b = intervals[i + 1].serviceContractProductContractAssignmentDetailed;

            ProductContractDefinition pcd1 = a.getProductContractDefinition();
            ProductContractDefinition pcd2 = b.getProductContractDefinition();

            // A shared boundary day counts as overlap, because an end equal to the next start is
            // not before it.
            if (!intervals[i].end.isBefore(intervals[i + 1].start)) {
                // Issue text needs both product names, but success turns false either way, so the
                // warning can appear while the issue list stays empty.
                if (pcd1 != null && pcd2 != null
                        && pcd1.getProduct() != null
                        && pcd2.getProduct() != null) {
                    tariffHistoryIssues.add("Overlap between **" + pcd1.getProduct().getName() + "** and **" + pcd2.getProduct().getName() + "**.");
                }

                success = false;
            }
            // Adding one day allows back-to-back intervals, where the next start is the day after
            // the end, while any missing day in between counts as a gap.
            if (intervals[i].end.plusDays(1).isBefore(intervals[i + 1].start)) {
                if (pcd1 != null && pcd2 != null
                        && pcd1.getProduct() != null
                        && pcd2.getProduct() != null) {
                    tariffHistoryIssues.add("Gap between **" + pcd1.getProduct().getName() + "** and **" + pcd2.getProduct().getName() + "**.");
                }

                success = false;
            }
        }
        return success;
    }

    /**
     * Turns the collected issues into a markdown bullet list under a bold header and shows it in a
     * resizable information dialog 800 wide.
     */
    @FXML
    private void onShowTariffHistoryIssues() {
        StringBuilder sb = new StringBuilder();

        sb.append("The following **problems** were found in the tariff history:\n\n");
        tariffHistoryIssues.forEach( (str) -> {
            sb.append("- ");
            sb.append(str);
            sb.append("\n\n");
        });

        DialogPane.Dialog<ButtonType> dialog = shell.showInformation("Validation Issues", sb.toString());
        dialog.setResizable(true);
        dialog.setPrefWidth(800);
    }

    /**
     * Checks the certificate directly, so the style class matches the field even before the
     * showEnergyEfficiencyBox binding is evaluated.
     */
    private void maybeMarkMeterBoxAsLastColumn() {
        UIUtil.toggleClassOnCondition(brokerBox, "last", this.energyEfficiencyCertificate.get() == null);
    }

    /**
     * Clearing the info first also clears the agent through the listener, so the previous
     * contract's broker never shows while the new request runs. A successful result sets the info,
     * which then loads the agent.
     */
    private void loadBrokerAgentContractInformation() {
        setBrokerAgentContractInfo(null);

        ServiceContract contract = getContract();

        if (contract != null) {
            shell.execute(ServiceInvocation.create("Loading broker agent contract information ...", () -> {
                return brokerAgentService.getContractBrokerInfo(contract.getId()).execute();
            }).onSuccess(this::setBrokerAgentContractInfo));
        }
    }

    /**
     * A missing info or a blank agent id clears the agent at once instead of calling the service.
     */
    private void loadBrokerAgent() {
        final BrokerAgentContractInfo info = getBrokerAgentContractInfo();
        if (info != null && StringUtils.isNotBlank(info.getBrokerAgentId())) {
            this.shell.execute(ServiceInvocation.create("Loading broker agent ...", () -> brokerAgentService.getAgent(info.getBrokerAgentId()).execute())
                    .onSuccess(this::setBrokerAgent));
        } else {
            setBrokerAgent(null);
        }
    }

    /**
     * Clears the certificate before the request so a previous contract's rating is not shown. A
     * 404 from the certificate service leaves it null, and without a UPRN no request is sent.
     */
    private void loadEnergyEfficiency() {
        this.energyEfficiencyCertificate.set(null);
        BigDecimal uprn = getUPRN();
        if (uprn != null) {
            LoggingDomain.VIEW.info("UPRN = %s".formatted(uprn));
            shell.execute(ServiceInvocation.create("Loading energy efficiency ...", () -> epcServices.getCertificate(uprn).execute())
                    .onSuccess(energyEfficiencyCertificate::set)
                    .onStatusCode(HttpStatusCode.NOT_FOUND, (title, message) -> this.energyEfficiencyCertificate.set(null)));
        } else {
            LoggingDomain.VIEW.info("no UPRN information found");
        }
    }

    /**
     * Only electricity contracts with a measuring point are checked. Every other contract keeps
     * the false set at the start, which hides the data-ingestion link.
     */
    private void loadEnergySubscription() {
        this.hasEnergySubscription.set(false);
        if (getContract() instanceof ElectricitySupplyContract electricitySupplyContract) {
            ElectricityMeter measuringPoint = electricitySupplyContract.getMeasuringPoint();
            if (measuringPoint != null) {
                String mprn = measuringPoint.getMprn();
                LoggingDomain.VIEW.info("MPRN = %s".formatted(mprn));
                // The service result becomes the flag directly, and a 404 counts as no
                // subscription.
                shell.execute(ServiceInvocation.create("Checking for energy subscription ...", () -> dccServices.getEnergySubscriptionData(mprn).execute())
                        .onSuccess(hasEnergySubscription::set)
                        .onStatusCode(HttpStatusCode.NOT_FOUND, (title, message) -> this.hasEnergySubscription.set(false)));
            } else {
                LoggingDomain.VIEW.info("no mprn found");
            }
        }
    }

    /**
     * Opens the MPAN view for the electricity meter's MPRN; gas, device and subscription
     * contracts, or a missing meter, do nothing.
     */
    @FXML
    private void onShowMpanDataIngestion() {
        if (getContract() instanceof ElectricitySupplyContract electricitySupplyContract) {
            ElectricityMeter measuringPoint = electricitySupplyContract.getMeasuringPoint();
            if (measuringPoint != null) {
                String mprn = measuringPoint.getMprn();
                shell.open(new MPAN(mprn));
            }
        }
    }

    /**
     * Resets the view to disabled with both ratings at -1 and an empty date, then fills from the
     * certificate. Ratings are parsed with Integer.parseInt, so non-blank values must be whole
     * numbers.
     */
    private void updateEnergyEfficiencyView() {
        this.energyEfficiencyView.setDisable(true);
        this.energyEfficiencyView.setCurrentRating(-1);
        this.energyEfficiencyView.setPotentialRating(-1);
        this.lodgementDateLabel.setText("");

        Certificate certificate = this.energyEfficiencyCertificate.get();
        if (certificate != null) {
            this.energyEfficiencyView.setDisable(false);
            String current = certificate.currentEnergyEfficiency();
            if (StringUtils.isNotBlank(current)) {
                this.energyEfficiencyView.setCurrentRating(Integer.parseInt(current));
            }
            String potential = certificate.potentialEnergyEfficiency();
            if (StringUtils.isNotBlank(potential)) {
                this.energyEfficiencyView.setPotentialRating(Integer.parseInt(potential));
            }
            this.lodgementDateLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(certificate.lodgementDate()));
        }
    }

    /**
     * Follows contract to supply address to address structure to property reference number. It
     * returns null at the first missing step or for a contract that is not an energy supply
     * contract, which makes loadEnergyEfficiency skip the request.
     */
    private BigDecimal getUPRN() {
        return Optional.ofNullable(getContract())
                .filter(EnergySupplyContract.class::isInstance)
                .map(EnergySupplyContract.class::cast)
                .map(EnergySupplyContract::getSupplyAddress)
                .map(SummarizedAddress::getBsAddressStructure)
                .map(BSaddressStructure::getUniquePropertyReferenceNumber)
                .map(BigDecimal::new)
                .orElse(null);
    }

    /**
     * Prefills the form only when an agent is loaded, and adds EAC and uplift only when contract
     * info exists as well; otherwise the form opens empty.
     */
    @FXML
    private void onEditBroker() {
        BrokerFormView formView = new BrokerFormView(shell);
        BrokerAgent brokerAgent = getBrokerAgent();
        if (brokerAgent != null) {
            formView.setBrokerAgent(brokerAgent);
            BrokerAgentContractInfo contractInfo = getBrokerAgentContractInfo();
            if (contractInfo != null) {
                formView.setEstimatedAnnualConsumption(contractInfo.getEac());
                formView.setUplift(contractInfo.getUplift());
            }
        }

        // The submit callback reads the chosen option and numbers from the form and passes the
        // dialog's close action on, so each path decides when the dialog closes.
        shell.showFormView("Broker Agent", formView, (object, closeDialog) -> {
            Value optionValue = formView.getOptionValue();
            BrokerFormView.BrokerAgentOption option = BrokerFormView.BrokerAgentOption.fromValue(optionValue);
            double eac = formView.getEstimatedAnnualConsumption();
            double uplift = formView.getUplift();

            handleOption(option, formView, eac, uplift, closeDialog);
        });
    }

    /**
     * Dispatches on the form option; any constant not listed here does nothing and leaves the
     * dialog open.
     */
    private void handleOption(BrokerFormView.BrokerAgentOption option, BrokerFormView formView, double eac, double uplift, Runnable closeDialog) {
        switch (option) {
            case SELECT_BROKER_AND_SELECT_AGENT:
                handleSelectBrokerAndSelectAgent(formView, eac, uplift, closeDialog);
                break;
            case SELECT_BROKER_AND_CREATE_AGENT:
                handleSelectBrokerAndCreateAgent(formView, eac, uplift, closeDialog);
                break;
            case CREATE_BROKER_AND_CREATE_AGENT:
                handleCreateBrokerAndCreateAgent(formView, eac, uplift, closeDialog);
                break;
        }
    }

    /**
     * An existing agent needs no creation step. The dialog closes right after the update request
     * starts, without waiting for its result.
     */
    private void handleSelectBrokerAndSelectAgent(BrokerFormView formView, double eac, double uplift, Runnable closeDialog) {
        BrokerAgent agent = formView.getBrokerAgent();
        updateBrokerAgentContractInfo(agent, eac, uplift);
        closeDialog(closeDialog);
    }

    /**
     * Accepts a null close action so callers can pass whatever the form view supplied.
     */
    private void closeDialog(Runnable closeDialog) {
        if (closeDialog != null) {
            closeDialog.run();
        }
    }

    /**
     * Creates an agent under an existing company with a trimmed name and email, then links it and
     * closes the dialog only on success. A failure whose text contains the duplicate-email marker
     * shows a warning; other failures get no handling here and the dialog stays open.
     */
    private void handleSelectBrokerAndCreateAgent(BrokerFormView formView, double eac, double uplift, Runnable closeDialog) {
        BrokerAgentCompany brokerAgentCompany = formView.getBrokerAgentCompany();
        BrokerAgent agent = new BrokerAgent();
        agent.setCompany(brokerAgentCompany);
        agent.setName(formView.getAgentName().trim());
        agent.setEmail(formView.getAgentEmail().trim());

        shell.execute(ServiceInvocation.create("Creating agent ...",
                        () -> brokerAgentService.createAgent(agent).execute())
                .onSuccess(newAgent -> {
                    updateBrokerAgentContractInfo(newAgent, eac, uplift);
                    closeDialog(closeDialog);
                })
                .onFailure((title, error) -> {
                    if (StringUtils.containsIgnoreCase(error, "Found Agent(s) with similar email")) {
                        alertOnDuplicateAgentEntry(agent.getEmail());
                    }
                })
        );
    }

    /**
     * Two nested requests: the company first, then the agent under the company the server
     * returned. The agent request is sent only after the company exists, so a failure in the
     * second step leaves the new company in place.
     */
    private void handleCreateBrokerAndCreateAgent(BrokerFormView formView, double eac, double uplift, Runnable closeDialog) {
        BrokerAgentCompany brokerAgentCompany = new BrokerAgentCompany();
        brokerAgentCompany.setName(formView.getBrokerCompanyName().trim());

        shell.execute(ServiceInvocation.create("Creating broker ...",
                        () -> brokerAgentService.createAgentCompany(brokerAgentCompany).execute())
                .onSuccess(newCompany -> {
                    BrokerAgent agent = new BrokerAgent();
                    agent.setCompany(newCompany);
                    agent.setName(formView.getAgentName().trim());
                    agent.setEmail(formView.getAgentEmail().trim());

                    shell.execute(ServiceInvocation.create("Creating agent ...",
                                    () -> brokerAgentService.createAgent(agent).execute())
                            .onSuccess(newAgent -> {
                                updateBrokerAgentContractInfo(newAgent, eac, uplift);
                                closeDialog(closeDialog);
                            })
                            .onFailure((title, error) -> {
                                if (StringUtils.containsIgnoreCase(error, "Found Agent(s) with similar email")) {
                                    alertOnDuplicateAgentEntry(agent.getEmail());
                                }
                            })
                    );
                })
                .onFailure((title, error) -> {
                    // Only the duplicate-name failure gets a specific warning; the name shown is
                    // the trimmed one that was sent.
                    if (StringUtils.containsIgnoreCase(error, "Found Company(s) with similar name")) {
                        alertOnDuplicateBrokerEntry(brokerAgentCompany.getName());
                    }
                })
        );
    }

    /**
     * Builds the info from the contract's getId() value, the agent id and the numbers, sends it,
     * and stores the server's copy. Storing it triggers loadBrokerAgent, which refreshes the
     * labels.
     */
    private void updateBrokerAgentContractInfo(BrokerAgent agent, double eac, double uplift) {
        String serviceContractId = getContract().getId();

        BrokerAgentContractInfo info = new BrokerAgentContractInfo();
        info.setId(serviceContractId);
        info.setBrokerAgentId(agent.getId());
        info.setEac(eac);
        info.setUplift(uplift);

        shell.execute(ServiceInvocation.create("Updating broker information ...", () -> {
                    return brokerAgentService.updateContractBrokerInfo(serviceContractId, info).execute();
                })
                .onSuccess(this::setBrokerAgentContractInfo));
    }

    /**
     * The email goes into a markdown code span inside the warning, and the text points the user to
     * the select-broker option instead.
     */
    private void alertOnDuplicateAgentEntry(String agentEmail) {
        String errorMsg =
                String.format("An agent with this email address ```%s``` already exists in our system.\n\nYou might be attempting to create a duplicate.\n\nAvailable Actions:\n- Choose **Select Broker** to select the existing agent associated with this email address instead of creating a new one.\n", agentEmail);
        shell.showWarning("Warning", errorMsg);
    }

    /**
     * Same warning pattern for company names, with two suggested actions.
     */
    private void alertOnDuplicateBrokerEntry(String companyName) {
        String errorMsg =
                String.format("A broker with the name ```%s``` already exists in our system.\n\nYou might be attempting to create a duplicate.\n\nAvailable Actions:\n- Choose **Select Broker** to select the existing broker and associated agents.\n- Choose **Create Agent** to find the existing broker and create a new agent under it.\n", companyName);
        shell.showWarning("Warning", errorMsg);
    }

    /**
     * Only YES confirms here. On success the info becomes null, which clears the agent through the
     * listener and brings the specify label back.
     */
    @FXML
    private void onDeleteBroker() {
        shell.showConfirmation("Delete Broker Information", "Are you sure you want to remove the current broker information from this contract?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {
                String serviceContractId = getContract().getId();
                shell.execute(ServiceInvocation.create("Deleting broker agent information ...", () -> {
                    return brokerAgentService.deleteContractBrokerInfo(serviceContractId).execute();
                }).onSuccess(voidReturn -> this.setBrokerAgentContractInfo(null)));
            }
        });
    }

    /**
     * The property accessors below back the label bindings; setting either property directly also
     * triggers the same listeners as the loaders.
     */
    public BrokerAgent getBrokerAgent() {
        return brokerAgent.get();
    }

    public ObjectProperty<BrokerAgent> brokerAgentProperty() {
        return brokerAgent;
    }

    public void setBrokerAgent(BrokerAgent brokerAgent) {
        this.brokerAgent.set(brokerAgent);
    }

    public BrokerAgentContractInfo getBrokerAgentContractInfo() {
        return brokerAgentContractInfo.get();
    }

    public ObjectProperty<BrokerAgentContractInfo> brokerAgentContractInfoProperty() {
        return brokerAgentContractInfo;
    }

    public void setBrokerAgentContractInfo(BrokerAgentContractInfo brokerAgentContractInfo) {
        this.brokerAgentContractInfo.set(brokerAgentContractInfo);
    }

    /**
     * Only seven statuses allow a change. The current date comes from the supply start date for
     * electricity and gas, or from the contract start date for subscription and device contracts.
     * A null status does nothing at all.
     */
    @FXML
    private void onEditSupplyStartDate() {
        ServiceContract contract = getContract();
        ContractStatus status = contract.getContractStatus();
        if (status != null) {
            switch (status) {
                case ACTIVE:
                case NEW:
                case COOLING_OFF:
                case PENDING_APPROVAL:
                case REGISTRATION_INITIATED:
                case REGISTRATION_OBJECTED:
                case REGISTRATION_PENDING: {
                    ZonedDateTime currentDate = null;
                    ServiceContract serviceContract = getContract();
                    if (serviceContract instanceof ElectricitySupplyContract electricitySupplyContract) {
                        currentDate = electricitySupplyContract.getSupplyStartDate();
                    } else if (serviceContract instanceof GasSupplyContract gasSupplyContract) {
                        currentDate = gasSupplyContract.getSupplyStartDate();
                    } else if (serviceContract instanceof SubscriptionContract) {
                        currentDate = serviceContract.getStartDate();
                    } else if (serviceContract instanceof DeviceContract) {
                        currentDate = serviceContract.getStartDate();
                    }
                    // With no stored date the picker opens on today, and the update goes out only
                    // if the user picks a different day.
                    if (currentDate == null) {
                        currentDate = ZonedDateTime.now();
                    }
                    // Kept so updateSupplyStartDate can skip the request when the picked day
                    // equals the shown day.
                    final LocalDate oldDate = currentDate.toLocalDate();

                    DialogPane.Dialog<LocalDate> dialog = shell.showDatePicker("Supply Start Date", "Select a new supply start date", currentDate.toLocalDate());
                    dialog.setOnClose(buttonType -> {
                        if (buttonType.equals(ButtonType.OK)) {
                            LocalDate newDate = dialog.getValue();
                            updateSupplyStartDate(oldDate, newDate);
                        }
                    });
                    break;
                }
                // Other statuses get an explanation instead of the picker, listing the labels of
                // four of the accepted statuses.
                default: {
                    StringBuilder sb = new StringBuilder();
                    sb.append("MD:The contract is currently in status '");
                    sb.append(status.getLabel());
                    sb.append("'.\nIn this state changing the supply start date is not possible.\n\n");
                    sb.append("Only the following contract states support changing the date:\n");
                    sb.append("- ").append(ContractStatus.NEW.getLabel()).append("\n");
                    sb.append("- ").append(ContractStatus.COOLING_OFF.getLabel()).append("\n");
                    sb.append("- ").append(ContractStatus.PENDING_APPROVAL.getLabel()).append("\n");
                    sb.append("- ").append(ContractStatus.REGISTRATION_OBJECTED.getLabel()).append("\n");
                    shell.showInformation("Supply Start Date", sb.toString(), List.of(ButtonType.OK));
                    break;
                }
            }
        }
    }

    @FXML
    private void onEditSupplyEndDate() {
        shell.showInformation("Supply End Date", "This feature is not supported, yet!");
    }

    /**
     * Unlike the supply start date, the signed date can be changed in any status; a null stored
     * date preselects today.
     */
    @FXML
    private void onEditContractSignedDate() {
        ServiceContract serviceContract = getContract();
        ZonedDateTime currentDate = serviceContract.getSignedDate();
        if (currentDate == null) {
            currentDate = ZonedDateTime.now();
        }
        final LocalDate oldDate = currentDate.toLocalDate();

        DialogPane.Dialog<LocalDate> dialog = shell.showDatePicker("Signed Date", "Select a new contract signed date", currentDate.toLocalDate());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                LocalDate newDate = dialog.getValue();
                updateContractSignedDate(oldDate, newDate);
            }
        });
    }

    /**
     * Sends nothing when the day is unchanged. Otherwise the day becomes London start of day, for
     * example 2024-06-15 at 00:00 in London, converted to a string and sent to the service for the
     * current view.
     */
    private void updateSupplyStartDate(LocalDate oldDate, LocalDate newDate) {
        if (!Objects.equals(oldDate, newDate)) {
            switch (view.get()) {
                case ELECTRICITY:
                    updateContractStartDateForElectricityContract(convertDateToServerDateString(newDate));
                    break;
                case GAS:
                    updateContractStartDateForGasContract(convertDateToServerDateString(newDate));
                    break;
                case DEVICE:
                    updateContractStartDateForDeviceContract(convertDateToServerDateString(newDate));
                    break;
                case SUBSCRIPTION:
                    updateContractStartDateForSubscriptionContract(convertDateToServerDateString(newDate));
                    break;
            }
        }
    }

    private void updateSupplyEndDate(LocalDate oldDate, LocalDate newDate) {
    }

    /**
     * Same unchanged check and date conversion as the start date, routed to the signed-date
     * service for the current view.
     */
    private void updateContractSignedDate(LocalDate oldDate, LocalDate newDate) {
        if (!Objects.equals(oldDate, newDate)) {
            switch (view.get()) {
                case ELECTRICITY:
                    updateContractSignedDateForElectricityContract(convertDateToServerDateString(newDate));
                    break;
                case GAS:
                    updateContractSignedDateForGasContract(convertDateToServerDateString(newDate));
                    break;
                case DEVICE:
                    updateContractSignedDateForDeviceContract(convertDateToServerDateString(newDate));
                    break;
                case SUBSCRIPTION:
                    updateContractSignedDateForSubscriptionContract(convertDateToServerDateString(newDate));
                    break;
            }
        }
    }

    /**
     * Unbinds from the old session before binding to the new one, so a null new session leaves the
     * registration list and status unbound instead of still following the old session.
     */
    @Override
    protected void updateSession(CustomerSession oldSession, CustomerSession newSession) {
        super.updateSession(oldSession, newSession);

        if (oldSession != null) {
            registrationSectionPaneWithFilterView.getFilterView().itemsProperty().unbind();
            registrationLoadingPane.statusProperty().unbind();
        }

        if (newSession != null) {
            registrationSectionPaneWithFilterView.getFilterView().itemsProperty().bind(
                    newSession.registrationStatusUpdatesProperty());
            registrationLoadingPane.statusProperty().bind(newSession.registrationLoadingStatusProperty());
        }
    }

    /**
     * Puts the container into its loading state first. The service returns the contract's full
     * applicability list, which replaces the container items instead of adding one entry. The
     * default branch throws for any view outside the four handled here.
     */
    private void addDiscounterToContract(DiscounterApplicability discounterApplicability) {
        discountsContainer.load();

        shell.execute(ServiceInvocation.create("Adding discount to contract ...", () ->
                switch (view.get()) {
            case ELECTRICITY -> billingServices.addElectricityDiscounterToContract(discounterApplicability, getContract().getId()).execute();
            case GAS -> billingServices.addGasDiscounterToContract(discounterApplicability, getContract().getId()).execute();
            case DEVICE -> billingServices.addDeviceDiscounterToContract(discounterApplicability, getContract().getId()).execute();
            case SUBSCRIPTION -> billingServices.addSubscriptionDiscounterToContract(discounterApplicability, getContract().getId()).execute();
            default -> throw new IllegalArgumentException("unknown view type: " + view.get());
        })
                .onSuccess(discounterApplicabilities -> {
                    this.discountsContainer.getItems().setAll(discounterApplicabilities);
                    this.discountsContainer.success();
                })
                .onFailure((title, message) -> {
                    this.discountsContainer.error(message);
                })
        );
    }

    /**
     * Clears any earlier error before asking. The loading status is set only after confirmation,
     * and the server's remaining list replaces the items on success.
     */
    private void removeDiscounterFromContract(DiscounterApplicability discounterApplicability) {
        discountsContainer.setError(null);

        shell.showConfirmation("Remove Discount", "Are you sure you want to remove the discount **" + discounterApplicability.getDescriptor().getDescription() + "** from the contract?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                discountsContainer.setStatus(LoadingPane.LoadingStatus.LOADING);
                shell.execute(ServiceInvocation.create("Removing discount from contract ...", () ->
                        switch (view.get()) {
                    case ELECTRICITY ->
                        billingServices.removeElectricityDiscounterFromContract(getContract().getId(), discounterApplicability.getId()).execute();
                    case GAS ->
                        billingServices.removeGasDiscounterFromContract(getContract().getId(), discounterApplicability.getId()).execute();
                    case DEVICE ->
                        billingServices.removeDeviceDiscounterFromContract(getContract().getId(), discounterApplicability.getId()).execute();
                    case SUBSCRIPTION ->
                        billingServices.removeSubscriptionDiscounterFromContract(getContract().getId(), discounterApplicability.getId()).execute();
                    default ->
                        throw new IllegalArgumentException("unknown view type: " + view.get());
                })
                        .onSuccess(discounterApplicabilities -> {
                            this.discountsContainer.getItems().setAll(discounterApplicabilities);
                            this.discountsContainer.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                        })
                        .onFailure((title, error) -> {
                            this.discountsContainer.setStatus(LoadingPane.LoadingStatus.ERROR);
                            this.discountsContainer.setError(error);
                        })
                );
            }
        });
    }

    /**
     * Opens an empty name and value form. On submit the pair is saved through the service for the
     * current view, and the returned contract goes to updateContract so the fields list reloads.
     */
    private void onAddAdditionalField() {
        CreateAdditionalFieldFormView formView = new CreateAdditionalFieldFormView(shell);
        formView.setName("");
        formView.setValue("");
        formView.setOnSubmit(result -> {
            switch (view.get()) {
                case ELECTRICITY: {
                    shell.execute(ServiceInvocation.create("Creating additional field ...", () -> userServices.saveElectricityContractAdditionalProperty(getContract().getId(), formView.getName(), formView.getValue()).execute())
                            .onSuccess(this::updateContract));
                    break;
                }
                case GAS: {
                    shell.execute(ServiceInvocation.create("Creating additional field ...", () -> userServices.saveGasContractAdditionalProperty(getContract().getId(), formView.getName(), formView.getValue()).execute())
                            .onSuccess(this::updateContract));
                    break;
                }
                case DEVICE: {
                    shell.execute(ServiceInvocation.create("Creating additional field ...", () -> userServices.saveDeviceContractAdditionalProperty(getContract().getId(), formView.getName(), formView.getValue()).execute())
                            .onSuccess(this::updateContract));
                    break;
                }
                case SUBSCRIPTION: {
                    shell.execute(ServiceInvocation.create("Creating additional field ...", () -> userServices.saveSubscriptionContractAdditionalProperty(getContract().getId(), formView.getName(), formView.getValue()).execute())
                            .onSuccess(this::updateContract));
                    break;
                }
            }
        });

        shell.showFormView("Add Field", formView);
    }

    /**
     * Only the value can be edited. The same save call used for adding is sent with the field's
     * existing key, and the returned contract refreshes the view.
     */
    private void onEditAdditionalField(AdditionalFieldsView.AdditionalField field) {
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Field", field.getValue(), false);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                String newValue = dialog.getValue();

                switch (view.get()) {
                    case ELECTRICITY:
                        shell.execute(ServiceInvocation.create("Updating additional field ...", () -> userServices.saveElectricityContractAdditionalProperty(getContract().getId(), field.getKey(), newValue).execute())
                                .onSuccess(this::updateContract));
                        break;
                    case GAS:
                        shell.execute(ServiceInvocation.create("Updating additional field ...", () -> userServices.saveGasContractAdditionalProperty(getContract().getId(), field.getKey(), newValue).execute())
                                .onSuccess(this::updateContract));
                        break;
                    case DEVICE:
                        shell.execute(ServiceInvocation.create("Updating additional field ...", () -> userServices.saveDeviceContractAdditionalProperty(getContract().getId(), field.getKey(), newValue).execute())
                                .onSuccess(this::updateContract));
                        break;
                    case SUBSCRIPTION:
                        shell.execute(ServiceInvocation.create("Updating additional field ...", () -> userServices.saveSubscriptionContractAdditionalProperty(getContract().getId(), field.getKey(), newValue).execute())
                                .onSuccess(this::updateContract));
                        break;
                }
            }
        });
    }

    /**
     * YES or OK confirms; the field is removed by key and the refreshed contract comes back
     * through updateContract.
     */
    private void onDeleteAdditionalField(AdditionalFieldsView.AdditionalField field) {
        shell.showConfirmation("Delete Field", "Are you sure you want to delete the field '" + field.getKey() + "'?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                switch (view.get()) {
                    case ELECTRICITY:
                        shell.execute(ServiceInvocation.create("Deleting additional field ...", () -> userServices.removeElectricityContractAdditionalProperty(getContract().getId(), field.getKey()).execute())
                                .onSuccess(this::updateContract));
                        break;
                    case GAS:
                        shell.execute(ServiceInvocation.create("Deleting additional field ...", () -> userServices.removeGasContractAdditionalProperty(getContract().getId(), field.getKey()).execute())
                                .onSuccess(this::updateContract));
                        break;
                    case DEVICE:
                        shell.execute(ServiceInvocation.create("Deleting additional field ...", () -> userServices.removeDeviceContractAdditionalProperty(getContract().getId(), field.getKey()).execute())
                                .onSuccess(this::updateContract));
                        break;
                    case SUBSCRIPTION:
                        shell.execute(ServiceInvocation.create("Deleting additional field ...", () -> userServices.removeSubscriptionContractAdditionalProperty(getContract().getId(), field.getKey()).execute())
                                .onSuccess(this::updateContract));
                        break;
                }
            }
        });
    }

    /**
     * One value per contract subtype handled by updateView; each value selects labels, product
     * type strings and service endpoints.
     */
    private enum View {
        ELECTRICITY, GAS, DEVICE, SUBSCRIPTION
    }

    /**
     * Converts a picked day to the start of that day in London time before formatting, so the
     * server always gets midnight London time for the chosen date.
     */
    private String convertDateToServerDateString(LocalDate date) {
        return converter.convert(TimeUtils.LondonTime.startOfDay(date));
    }

    /**
     * Display format for every date label in the info box.
     */
    private String convertDateToUIString(ZonedDateTime time) {
        return DateTimeFormatters.Date.SHORT_FORMATTER.format(time);
    }

    /**
     * Each signed-date and start-date helper below sends the string and the contract id to its
     * service and refreshes the view through updateContract with the returned contract.
     */
    private void updateContractSignedDateForElectricityContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract signed date ...", () -> userServices.updateElectricityContractSignedDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractSignedDateForGasContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract signed date ...", () -> userServices.updateGasContractSignedDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractSignedDateForDeviceContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract signed date ...", () -> userServices.updateDeviceContractSignedDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractSignedDateForSubscriptionContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract signed date ...", () -> userServices.updateSubscriptionContractSignedDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractStartDateForElectricityContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract start date ...", () -> userServices.updateElectricityContractStartDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractStartDateForGasContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract start date ...", () -> userServices.updateGasContractStartDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractStartDateForDeviceContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract start date ...", () -> userServices.updateDeviceContractStartDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    private void updateContractStartDateForSubscriptionContract(String date) {
        shell.execute(ServiceInvocation.create("Setting contract start date ...", () -> userServices.updateSubscriptionContractStartDate(date, getContract().getId()).execute())
                .onSuccess(this::updateContract));
    }

    /**
     * Puts the pane into loading and fetches the operation names for the current view. Old buttons
     * stay until a successful response replaces them, and a null list leaves no buttons. Each
     * button sends its own label back as the operation name.
     */
    private void updateAllowedContractOperationsButtons() {
        if (getContract() != null) {

            optionsLoadingPane.load();

            shell.execute(ServiceInvocation.create("Loading allowed contract operations ...", getLoadOperationsService()).onSuccess(operations -> {
                optionsLoadingPane.success();
                buttonBox.getChildren().clear();
                if (operations != null) {
                    operations.forEach(op -> {
                        Button button = new Button(op);
                        HBox.setHgrow(button, Priority.ALWAYS);
                        button.setOnAction(evt -> onExecuteContractOperation(op));
                        button.getStyleClass().add("white-button");
                        button.setMaxWidth(Double.MAX_VALUE);
                        buttonBox.getChildren().add(button);
                    });
                }
            }).onFailure((title, message) -> {
                optionsLoadingPane.error(message);
            }).onException((title, ex) -> {
                optionsLoadingPane.error(ex);
            }));
        }
    }

    /**
     * Requests history by getServiceContractId(), not getId(). A null response or null assignment
     * list clears the list, which still reruns validation.
     */
    private void updateTariffHistoryListView() {
        if (getContract() != null) {
            tariffHistoryLoadingPane.load();

            String contractId = getContract().getServiceContractId();

            shell.execute(ServiceInvocation.create("Loading tariff history ...", () -> {
                return contractOperationsServices.getProductContractHistoryForServiceContract(contractId).execute();
            }).onSuccess(historyDetailed -> {
                tariffHistoryLoadingPane.success();

                if (historyDetailed != null && historyDetailed.getContractAssignments() != null) {
                    tariffHistoryList.setAll(historyDetailed.getContractAssignments());
                } else {
                    tariffHistoryList.clear();
                }
            }).onFailure((title, message) -> {
                tariffHistoryLoadingPane.error(message);
            }).onException((title, ex) -> {
                tariffHistoryLoadingPane.error(ex);
            }));
        }
    }

    /**
     * The operation name is shown in a markdown code span for confirmation. The contract is read
     * when the user confirms, and its getId() goes to the service for the current view.
     */
    private void onExecuteContractOperation(String operation) {
        shell.showConfirmation("Contract Operation", "MD:Are you sure you want to perform *`" + operation + "`* on this contract?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {

                ServiceContract serviceContract = getContract();

                switch (view.get()) {
                    case ELECTRICITY: {
                        shell.execute(ServiceInvocation.create("Executing electricity contract operation ...", () -> {
                            return contractOperationsServices.executeElectricityContractOperation(serviceContract.getId(), operation).execute();
                        }).onSuccess(this::updateContract));
                        break;
                    }
                    case GAS: {
                        shell.execute(ServiceInvocation.create("Executing gas contract operation ...", () -> {
                            return contractOperationsServices.executeGasContractOperation(serviceContract.getId(), operation).execute();
                        }).onSuccess(this::updateContract));
                        break;
                    }
                    case DEVICE: {
                        shell.execute(ServiceInvocation.create("Executing device contract operation ...", () -> {
                            return contractOperationsServices.executeDeviceContractOperation(serviceContract.getId(), operation).execute();
                        }).onSuccess(this::updateContract));
                        break;
                    }
                    case SUBSCRIPTION: {
                        shell.execute(ServiceInvocation.create("Executing subscription contract operation ...", () -> {
                            return contractOperationsServices.executeSubscriptionContractOperation(serviceContract.getId(), operation).execute();
                        }).onSuccess(this::updateContract));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reads the contract id now, so the supplier keeps this id even if the contract changes before
     * it runs. The view chooses the endpoint, and the default branch throws for any view outside
     * the four handled.
     */
    private ServiceInvocation.ServiceSupplier<List<String>> getLoadOperationsService() {
        final String contract = getContract().getId();

        ServiceInvocation.ServiceSupplier supplier;
        switch (view.get()) {
            case ELECTRICITY:
                supplier = () -> {
                    return contractOperationsServices.getElectricityContractAllowedOperations(contract).execute();
                };
                break;
            case GAS:
                supplier = () -> {
                    return contractOperationsServices.getGasContractAllowedOperations(contract).execute();
                };
                break;
            case DEVICE:
                supplier = () -> {
                    return contractOperationsServices.getDeviceContractAllowedOperations(contract).execute();
                };
                break;
            case SUBSCRIPTION:
                supplier = () -> {
                    return contractOperationsServices.getSubscriptionContractAllowedOperations(contract).execute();
                };
                break;
            default:
                throw new IllegalArgumentException("unsupported contract type: " + getContract());
        }
        return supplier;
    }

    /**
     * Casts the contract to EnergySupplyContract, so the button is only usable on electricity or
     * gas contracts. Electricity sends the new address with getServiceContractId(); gas contracts
     * get an information dialog instead of a request.
     */
    @FXML
    private void onChangeSupplyAddress() {
        ServiceContract serviceContract = getContract();
        EnergySupplyContract energySupplyContract = (EnergySupplyContract) serviceContract;
        SummarizedAddress supplyAddress = energySupplyContract.getSupplyAddress();

        DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog("Supply Address", supplyAddress, false);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                SummarizedAddress newAddress = dialog.getValue();

                if (energySupplyContract instanceof ElectricitySupplyContract) {
                    shell.execute(ServiceInvocation.create("Updating electricity supply address...", () -> {
                        return userServices.updateElectricityContractSupplyAddress(newAddress, energySupplyContract.getServiceContractId()).execute();
                    }).onSuccess(this::updateContract));
                } else {
                    shell.showInformation("Gas Supply Address", "Not implemented, yet! (missing endpoint)");
                }

            }
        });
    }

    /**
     * Sets LOADING and then READY in a finally block, so READY follows even if a step throws. The
     * state covers only this synchronous part, not the asynchronous loads it starts.
     */
    private void updateView() {
        setState(ControllerBase.State.LOADING);

        showScId.set(false);

        try {
            ServiceContract contract = getContract();
            if (contract != null) {

                // The view must be set first, because the operation buttons, product type and info
                // box below all switch on it.
                if (contract instanceof ElectricitySupplyContract) {
                    this.view.set(View.ELECTRICITY);
                } else if (contract instanceof GasSupplyContract) {
                    this.view.set(View.GAS);
                } else if (contract instanceof DeviceContract) {
                    this.view.set(View.DEVICE);
                } else if (contract instanceof SubscriptionContract) {
                    this.view.set(View.SUBSCRIPTION);
                }

                updateAllowedContractOperationsButtons();

                // Discounts come straight from the contract here; later add and remove calls
                // replace them with server lists.
                discountsContainer.getItems().setAll(contract.getDiscounterApplicabilities());
                switch (view.get()) {
                    case ELECTRICITY:
                        discountsContainer.setProductType("ElectricitySupply");
                        ElectricitySupplyContract electricitySupplyContract = (ElectricitySupplyContract) contract;
                        // The frame appears only when cooling-off is on and an end date exists,
                        // titled with that date in the medium format.
                        if (electricitySupplyContract.isCoolingOff() && electricitySupplyContract.getCoolingOffEndDate() != null) {
                            String dateText = DateTimeFormatters.Date.MEDIUM_FORMATTER.format(electricitySupplyContract.getCoolingOffEndDate());
                            framedPane.setFrameTitle("Cooling off until " + dateText);
                            framedPane.setShowFrame(true);
                        } else {
                            framedPane.setShowFrame(false);
                        }
                        break;
                    case GAS:
                        discountsContainer.setProductType("GasSupply");
                        break;
                    case DEVICE:
                        discountsContainer.setProductType("Device");
                        break;
                    case SUBSCRIPTION:
                        discountsContainer.setProductType("Subscription");
                        break;
                }

                additionalFieldsView.load(contract.getAdditionalProperties());

                statusLabel.setStatus(contract.getContractStatus());
                // A null status is still passed to the label, then logged as a model error.
                if (contract.getContractStatus() == null) {
                    LoggingDomain.MODEL.error("contract does not have a status set!");
                }

                // Label and condition updates run before the asynchronous loads, so the view is
                // usable while the requests are still running.
                updateInfoBox();
                updateConditionsBox();
                updateEBRSLabel();
                loadRegistrationHistory();
                loadLatestRegistrationStatus();
                loadChangeOfSupplierStatus();
                loadBrokerAgentContractInformation();
                loadEnergyEfficiency();
                loadEnergySubscription();
                updateTariffHistoryListView();
            } else {
                framedPane.setShowFrame(false);
            }
        } finally {
            setState(ControllerBase.State.READY);
        }
    }

    /**
     * The session holds the registration list and loading status, and updateSession bound the
     * filter view and loading pane to them, so this only writes to the session. Failure and
     * exception both end in ERROR.
     */
    private void loadRegistrationHistory() {
        CustomerSession session = getSession();
        if (session != null && getContract() != null) {
            session.setRegistrationLoadingStatus(LoadingPane.LoadingStatus.LOADING);
            shell.execute(ServiceInvocation.create("Loading registration history ...", () ->
                            auditTrailServices.getAllCustomerContractRegistrationStatusUpdateHistory(
                                    session.getModelObject().getId(),
                                    getContract().getId())
                                    .execute())
                    .onSuccess(registrationStatusUpdates -> {
                        session.getRegistrationStatusUpdates().setAll(registrationStatusUpdates);
                        session.setRegistrationLoadingStatus(LoadingPane.LoadingStatus.SUCCESS);
                    })
                    .onFailure((title, error) -> {
                        session.setRegistrationLoadingStatus(LoadingPane.LoadingStatus.ERROR);
                    })
                    .onException((title, ex) -> {
                        session.setRegistrationLoadingStatus(LoadingPane.LoadingStatus.ERROR);
                    })
            );
        }
    }

    /**
     * Clears the right text first so a previous contract's summary disappears. A failure shows the
     * error text in brackets, and exceptions get no handling here.
     */
    private void loadLatestRegistrationStatus() {
        CustomerSession session = getSession();
        if (session != null && getContract() != null) {
            statusLabel.setRightText("");
            shell.execute(ServiceInvocation.create("Loading latest registration status ...", () ->
                            auditTrailServices.getLatestCustomerContractRegistrationStatusUpdate(
                                    session.getModelObject().getId(),
                                    getContract().getId())
                                    .execute())
                    .onSuccess(latestUpdate -> {
                        statusLabel.setRightText(latestUpdate.getSummary());
                    })
                    .onFailure((title, error) -> {
                        statusLabel.setRightText("(error: " + error + ")");
                    })
            );
        }
    }

    /**
     * A non-null contract replaces the current one and is published on the info bus with the
     * previous value. A null result shows an error asking for a manual refresh.
     */
    private void updateContract(ServiceContract updatedContract) {
        if (updatedContract != null) {
            ServiceContract contractBefore = getContract();
            setContract(updatedContract);
            infoBus.updated(updatedContract, contractBefore);
        } else {
            shell.showError("Error (Contract Update)", "The last operation failed to return an updated version of this contract.\nPlease refresh this view.");
        }
    }

    /**
     * Hidden at the start of each run and shown only once a non-blank rate arrives. The request
     * needs an electricity contract with a meter, a signed date and an MPRN, and sends the signed
     * date in the short format; for example, rate "5.2" displays "Electricity discount rate:
     * 5.2p/kWh ".
     */
    private void updateEBRSLabel() {
        ebrsDiscountLabel.setVisible(false);
        ebrsDiscountLabel.setManaged(false);

        if (getContract() instanceof ElectricitySupplyContract electricitySupplyContract) {
            ElectricityMeter measuringPoint = electricitySupplyContract.getMeasuringPoint();
            if (measuringPoint != null) {
                String mprn = measuringPoint.getMprn();
                ZonedDateTime signedDate = electricitySupplyContract.getSignedDate();
                if (signedDate != null && StringUtils.isNotBlank(mprn)) {
                    String signedDateString = DateTimeFormatters.Date.SHORT_FORMATTER.format(signedDate);
                    shell.execute(ServiceInvocation.create("Loading discount rate ...", () ->
                                    productDiscountersService.getEffectiveElectricitySupplyEBRSDiscountForDate(signedDateString, mprn).execute())
                            .onSuccess(energyBillRebateSchemeDiscountRates -> {
                                String discountRate = energyBillRebateSchemeDiscountRates.getDiscountRate();
                                if (StringUtils.isNotBlank(discountRate)) {
                                    ebrsDiscountLabel.setText(String.format("Electricity discount rate: %sp/kWh ", discountRate));
                                    ebrsDiscountLabel.setVisible(true);
                                    ebrsDiscountLabel.setManaged(true);
                                }
                            })
                    );
                }
            }
        } else {
            ebrsDiscountLabel.setText("");
        }
    }

    /**
     * Rebuilds every condition row. The contract counts as complete only when every outcome is
     * SUCCESS, a missing outcome counts as incomplete, and an empty list counts as complete.
     */
    private void updateConditionsBox() {
        ServiceContract contract = getContract();
        if (contract == null) {
            return;
        }

        boolean complete = true;

        conditionsBox.getChildren().clear();
        for (ServiceContractCondition condition : contract.getServiceContractConditions()) {
            conditionsBox.getChildren().add(new ConditionView(condition));
            if (condition.getOutcome() == null || !condition.getOutcome().equals(ConditionOutcome.SUCCESS)) {
                complete = false;
            }
        }

        incomplete.set(!complete);
    }

    /**
     * The casts match the types updateView used to choose the view, so both methods must read the
     * same contract.
     */
    private void updateInfoBox() {
        ServiceContract contract = getContract();
        switch (view.get()) {
            case ELECTRICITY:
                updateInfoBoxElectricity((ElectricitySupplyContract) contract);
                break;
            case GAS:
                updateInfoBoxGas((GasSupplyContract) contract);
                break;
            case DEVICE:
                updateInfoBoxDevice((DeviceContract) contract);
                break;
            case SUBSCRIPTION:
                updateInfoBoxSubscription((SubscriptionContract) contract);
                break;
        }
    }

    /**
     * Subscription contracts have no supply dates or meter, and the address label always shows a
     * fixed text.
     */
    private void updateInfoBoxSubscription(SubscriptionContract contract) {
        ZonedDateTime startDate = contract.getStartDate();
        if (startDate != null) {
            this.contractStartDateLabel.setText(convertDateToUIString(startDate));
        } else {
            this.contractStartDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime endDate = contract.getExpiryDate();
        if (endDate != null) {
            this.contractExpirationDateLabel.setText(convertDateToUIString(endDate));
        } else {
            this.contractExpirationDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime signedDate = contract.getSignedDate();
        if (signedDate != null) {
            this.contractSignedLabel.setText(convertDateToUIString(signedDate));
        } else {
            this.contractSignedLabel.setText(UNKNOWN);
        }

        this.scIdValueLabel.setText("#" + contract.getServiceContractId());

        this.supplyAddressLabel.setText("Same as contact address");
    }

    /**
     * Differs from the other types in one case: a missing expiry date leaves the label blank
     * instead of showing UNKNOWN.
     */
    private void updateInfoBoxDevice(DeviceContract contract) {
        ZonedDateTime startDate = contract.getStartDate();
        if (startDate != null) {
            this.contractStartDateLabel.setText(convertDateToUIString(startDate));
        } else {
            this.contractStartDateLabel.setText(UNKNOWN);
        }
        ZonedDateTime endDate = contract.getExpiryDate();
        if (endDate != null) {
            this.contractExpirationDateLabel.setText(convertDateToUIString(endDate));
        } else {
            this.contractExpirationDateLabel.setText(null);
        }
        ZonedDateTime signedDate = contract.getSignedDate();
        if (signedDate != null) {
            this.contractSignedLabel.setText(convertDateToUIString(signedDate));
        } else {
            this.contractSignedLabel.setText(UNKNOWN);
        }

        this.scIdValueLabel.setText("#" + contract.getServiceContractId());

        this.supplyAddressLabel.setText("Same as contact address");
    }

    /**
     * Fills supply and contract dates with the UNKNOWN fallback. Meter rows change only when a
     * meter exists, and IGT reads "Yes" only for a true indicator, with null giving "No".
     */
    private void updateInfoBoxGas(GasSupplyContract contract) {
        ZonedDateTime supplyStartDate = contract.getSupplyStartDate();
        if (supplyStartDate != null) {
            this.supplyStartDateLabel.setText(convertDateToUIString(supplyStartDate));
        } else {
            this.supplyStartDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime supplyEndDate = contract.getSupplyEndDate();
        if (supplyEndDate != null) {
            this.supplyEndDateLabel.setText(convertDateToUIString(supplyEndDate));
        } else {
            this.supplyEndDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime startDate = contract.getStartDate();
        if (startDate != null) {
            this.contractStartDateLabel.setText(convertDateToUIString(startDate));
        } else {
            this.contractStartDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime expirationDate = contract.getExpiryDate();
        if (expirationDate != null) {
            this.contractExpirationDateLabel.setText(convertDateToUIString(expirationDate));
        } else {
            this.contractExpirationDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime signedDate = contract.getSignedDate();
        if (signedDate != null) {
            this.contractSignedLabel.setText(convertDateToUIString(signedDate));
        } else {
            this.contractSignedLabel.setText(UNKNOWN);
        }

        this.scIdValueLabel.setText("#" + contract.getServiceContractId());

        GasMeter measuringPoint = contract.getMeasuringPoint();
        if (measuringPoint != null) {
            mprnValueLabel.setText(measuringPoint.getMprn());
            igtValueLabel.setText((measuringPoint.getIgtIndicator() != null && measuringPoint.getIgtIndicator()) ? "Yes" : "No");
            ldzValueLabel.setText(measuringPoint.getLDZ());
        }

        this.supplyAddressLabel.setText((contract.getSupplyAddress() != null ? contract.getSupplyAddress().getFlatAddress() : "None provided"));
    }

    /**
     * Same date rules as gas. The meter type shows its enum name with the description as a
     * tooltip, and the address is split onto separate lines.
     */
    private void updateInfoBoxElectricity(ElectricitySupplyContract contract) {
        ZonedDateTime supplyStartDate = contract.getSupplyStartDate();
        if (supplyStartDate != null) {
            this.supplyStartDateLabel.setText(convertDateToUIString(supplyStartDate));
        } else {
            this.supplyStartDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime supplyEndDate = contract.getSupplyEndDate();
        if (supplyEndDate != null) {
            this.supplyEndDateLabel.setText(convertDateToUIString(supplyEndDate));
        } else {
            this.supplyEndDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime startDate = contract.getStartDate();
        if (startDate != null) {
            this.contractStartDateLabel.setText(convertDateToUIString(startDate));
        } else {
            this.contractStartDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime expirationDate = contract.getExpiryDate();
        if (expirationDate != null) {
            this.contractExpirationDateLabel.setText(convertDateToUIString(expirationDate));
        } else {
            this.contractExpirationDateLabel.setText(UNKNOWN);
        }

        ZonedDateTime signedDate = contract.getSignedDate();
        if (signedDate != null) {
            this.contractSignedLabel.setText(convertDateToUIString(signedDate));
        } else {
            this.contractSignedLabel.setText(UNKNOWN);
        }

        this.scIdValueLabel.setText("#" + contract.getServiceContractId());

        ElectricityMeter measuringPoint = contract.getMeasuringPoint();
        if (measuringPoint != null) {
            mprnValueLabel.setText(measuringPoint.getMprn());
            if (measuringPoint.getMeterType() != null) {
                this.meterTypeValueLabel.setText(measuringPoint.getMeterType().name());
                this.meterTypeValueLabel.setTooltip(new Tooltip(measuringPoint.getMeterType().getDescription()));
            } else {
                this.meterTypeValueLabel.setText(UNKNOWN);
                this.meterTypeValueLabel.setTooltip(new Tooltip(UNKNOWN));
            }
        }

        this.supplyAddressLabel.setText((contract.getSupplyAddress() != null ? breakText(contract.getSupplyAddress().getFlatAddress()) : "None provided"));
    }

    /**
     * Puts each comma-separated address part on its own line; for example, "1 High St, Town"
     * becomes two lines, and null gives an empty string.
     */
    private String breakText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace(", ", "\n");
    }

    /**
     * Required by the base class; all data here comes from the contract, so nothing loads per
     * customer.
     */
    @Override
    protected void loadData(CustomerLite modelObject) {
        // no need to load customer specific data at this point ...
    }

    /**
     * Casts to ElectricitySupplyContract, so the wizard is for electricity contracts only. It is
     * seeded with the customer, meter and current tariff, and the request is built only when the
     * wizard finishes.
     */
    @FXML
    private void newTariff() {
        TariffSetupWizard wizard = tariffSetupWizardProvider.get();
        wizard.setCustomer(getSession().getModelObject());
        ElectricitySupplyContract serviceContract = (ElectricitySupplyContract) getContract();
        wizard.setMeter(serviceContract.getMeasuringPoint());
        ProductContractDefinition currentContractDefinition = serviceContract.getProductContractDefinition();
        wizard.setCurrentTariffPcd(currentContractDefinition);

        shell.showWizard("Set New Tariff", wizard, () -> {
            ElectricityTariffPCDInfo newTariffPcd = wizard.getNewTariffPcd();
            ServiceContractProductContractAssignment contractAssignment = new ServiceContractProductContractAssignment();
            contractAssignment.setAssignmentReason(wizard.getReason());
            contractAssignment.setStatus(wizard.getStatus());
            contractAssignment.setServiceContractId(getContract().getServiceContractId());
            contractAssignment.setProductContractId(newTariffPcd.getPcdId());
            // The start date becomes London start of day, and the current tariff is archived
            // permanently unless the wizard chose a temporary override.
            contractAssignment.setStartDate(TimeUtils.LondonTime.startOfDay(wizard.getStartDate()));
            contractAssignment.setCreatedDate(ZonedDateTime.now());

            ServiceContractProductContractAssignmentRequest request = new ServiceContractProductContractAssignmentRequest();
            request.setCurrentProductContractId(currentContractDefinition.getId());
            request.setPermanentlyArchiveCurrent(!wizard.isOverrideTemporarily());
            request.setContractAssignment(contractAssignment);

            tariffHistoryLoadingPane.load();

            shell.execute(ServiceInvocation.create("Setting new tariff ...", () ->
                            contractOperationsServices.assignProductContractToServiceContract(request).execute())
                    .onSuccess(details -> {
                        tariffHistoryLoadingPane.success();
                        // The server's assignment list replaces the history, which reruns
                        // validation, and the session is refreshed.
                        tariffHistoryList.setAll(details.getContractAssignments());
                        getSession().refresh();
                    })
                    .onFailure((title, msg) -> {
                        shell.showError("Setting New Tariff", msg);
                    })
                    .onException((tile, ex) -> {
                        shell.showError("Setting New Tariff", "An exception occurred when trying to set a new tariff", ex);
                    }));
        });

    }

    /**
     * Resets the model so the button is disabled while loading and for non-electricity contracts.
     * A model marked unavailable is not stored.
     */
    private void loadChangeOfSupplierStatus() {
        changeOfSupplierGraphModel.set(null);
        if (getContract() instanceof ElectricitySupplyContract electricitySupplyContract) {
            String contractId = electricitySupplyContract.getId();
            shell.execute(ServiceInvocation.create("Loading change of supplier graph ...", () ->
                            autonomousGraphServices.getChangeOfSupplierGraphForElectricityMeter(contractId).execute())
                    .onSuccess(model -> {
                        if (!model.isUnavailable()) {
                            changeOfSupplierGraphModel.set(model);
                        }
                    })
                    .onStatusCode(HttpStatusCode.BAD_REQUEST, (title, message) -> {
                        // TODO: show information about the error?
                    }));
        }
    }

    /**
     * A null parse result shows an error. Otherwise the tree opens in a closable information
     * dialog, disabled and prefixed "[Unavailable]" when the model is marked unavailable.
     */
    @FXML
    private void showChangeOfSupplierStatusGraph() {
        GraphModel graphModel = changeOfSupplierGraphModel.get();
        TreeNode<BusinessFlow> rootNode = graphModelToTreeNodeParser.parse(graphModel);

        if (rootNode == null) {
            shell.showError("Error", "Data could not be successfully parsed.");
        } else {
            DflowTreeView dflowTreeView = new DflowTreeView();
            // give the root node a fixed height
            rootNode.heightProperty().bind(Bindings.createDoubleBinding(() -> 98d));
            dflowTreeView.setRoot(rootNode);

            boolean unavailable = graphModel.isUnavailable();

            dflowTreeView.setDisable(unavailable);

            String title = (unavailable ? "[Unavailable] " : "") + "Change of Supplier";

            shell.showNode(DialogPane.Type.INFORMATION, title, dflowTreeView, true, List.of(ButtonType.CLOSE));
        }
    }

    /**
     * One condition row: a checkmark for the outcome, the name, description and last-modified
     * time, and an input, action or read-only node chosen by createUI.
     */
    class ConditionView extends HBox {

        public ConditionView(ServiceContractCondition scc) {
            getStyleClass().add("condition-view");
            ZonedDateTime lastModifiedDate = scc.getLastModifiedDate();
            setFillHeight(true);
            setAlignment(Pos.TOP_LEFT);

            ConditionOutcome outcome = scc.getOutcome();

            CheckmarkView checkmarkView = new CheckmarkView();

            // A null outcome and any outcome not listed both map to NONE.
            if (outcome == null) {
                checkmarkView.setStatus(CheckmarkView.Status.NONE);
            } else {
                switch (outcome) {
                    case SUCCESS:
                        checkmarkView.setStatus(CheckmarkView.Status.SUCCESS);
                        break;
                    case FAILURE:
                        checkmarkView.setStatus(CheckmarkView.Status.FAILURE);
                        break;
                    case PENDING:
                        checkmarkView.setStatus(CheckmarkView.Status.PENDING);
                        break;
                    case ERROR:
                        checkmarkView.setStatus(CheckmarkView.Status.ERROR);
                        break;
                    default:
                        checkmarkView.setStatus(CheckmarkView.Status.NONE);
                        break;
                }
            }

            Label titleLabel = new Label(scc.getName());
            titleLabel.getStyleClass().add("title-label");

            Label descriptionLabel = new Label(scc.getDescription());
            descriptionLabel.setWrapText(true);
            descriptionLabel.getStyleClass().add("description-label");

            Label lastModifiedLabel = new Label("Last modified: " + DateTimeFormatters.DateTime.SHORT_FORMATTER.format(lastModifiedDate));
            lastModifiedLabel.getStyleClass().add("modified-date-label");

            VBox labelBox = new VBox(titleLabel, descriptionLabel, lastModifiedLabel);
            labelBox.getStyleClass().add("label-box");

            labelBox.setAlignment(Pos.TOP_LEFT);
            HBox.setHgrow(labelBox, Priority.ALWAYS);

            Node conditionView = createUI(scc);

            getChildren().setAll(checkmarkView, labelBox, conditionView);
        }

        /**
         * No criteria type gives the no-parameter label. Without an outcome, a missing agent type
         * gives a message, a non-USER agent gives an ACTION button, and USER gets an editor for
         * the type. SUCCESS and FAILURE show read-only values; PENDING and ERROR show plain
         * labels.
         */
        private Node createUI(ServiceContractCondition scc) {
            ContractCondition cc = scc.getContractCondition();
            CriteriaParameter parameter = cc.getCriteriaParameter();
            ConditionOutcome outcome = scc.getOutcome();

            // A missing parameter is replaced with an empty one and attached to the contract
            // condition, so the later null checks and the editors always have an object to write
            // into.
            if (parameter == null) {
                parameter = new CriteriaParameter();
                cc.setCriteriaParameter(parameter);
            }

            ParameterDataType criteriaType = parameter.getCriteriaType();

            if (criteriaType != null) {
                if (outcome == null) {
                    if (scc.getAgentType() == null) {
                        return new Label("No agent type set.\nCan't create a UI for it.");
                    } else if (!AgentType.USER.equals(scc.getAgentType())) {
                        Button button = new Button("ACTION");
                        button.getStyleClass().add("action-button");
                        button.setOnAction(evt -> checkContractCondition(scc));
                        return button;
                    } else {
                        switch (criteriaType) {
                            case BOOLEAN:
                                return createBooleanEditUI(scc, parameter);
                            case TEXT:
                                return createTextEditUI(scc, parameter);
                            case NUMBER:
                                return createNumberEditUI(scc, parameter);
                            default:
                                break;
                        }
                    }
                } else {
                    switch (outcome) {
                        case SUCCESS:
                        case FAILURE:
                            switch (criteriaType) {
                                case BOOLEAN:
                                    return createBooleanReadOnlyUI(parameter);
                                case TEXT:
                                    return createTextReadOnlyUI(parameter);
                                case NUMBER:
                                    return createNumberReadOnlyUI(parameter);
                                default:
                                    break;
                            }
                            break;
                        case PENDING:
                            return new Label("PENDING");
                        case ERROR:
                            return new Label("ERROR");
                    }
                }
            }

            return new Label("(NO CRITERIA PARAMETER)");
        }

        /**
         * Sends the condition, contract and customer ids. The returned condition replaces the
         * original in the contract's list by identity, so only the exact object this row was built
         * from is swapped, and then all rows are rebuilt.
         */
        private CompletableFuture<ServiceContractCondition> checkContractCondition(ServiceContractCondition scc) {
            CustomerSession session = getSession();

            return shell.execute(ServiceInvocation.create("Checking contract condition ...", () -> {
                        return userServices.checkContractCondition(scc, getContract().getId(), session.getModelObject().getId()).execute();
                    })

                    .onSuccess(updatedSCC -> {
                        ServiceContract contractWithTimeStamp = getContract();
                        ListUtils.replaceIf(contractWithTimeStamp.getServiceContractConditions(), c -> c == scc, updatedSCC);
                        updateConditionsBox();
                    }));
        }

        /**
         * Shows a stored value parsed as a double. Each value change is written back to the
         * parameter, and both Enter and losing focus run a server check, so one edit can send more
         * than one check.
         */
        private Node createNumberEditUI(ServiceContractCondition scc, CriteriaParameter criteriaParameter) {
            DoubleNumberTextField numberField = new DoubleNumberTextField();
            numberField.getStyleClass().add("number-field");

            Object value = criteriaParameter.getActualValue();
            if (value != null) {
                String text = value.toString().trim();
                if (StringUtils.isNotBlank(text)) {
                    numberField.setValue(Double.parseDouble(value.toString().trim()));
                }
            }

            numberField.valueProperty().addListener((it) -> criteriaParameter.setActualValue(numberField.getValue()));

            numberField.setOnAction(evt -> checkContractCondition(scc));

            numberField.focusedProperty().addListener((it) -> {
                if (!numberField.isFocused()) {
                    checkContractCondition(scc);
                }
            });

            return numberField;
        }

        /**
         * Each keystroke writes the text back to the parameter; the check runs on Enter or when
         * focus leaves.
         */
        private Node createTextEditUI(ServiceContractCondition scc, CriteriaParameter actualParameter) {
            TextField textField = new TextField();
            textField.getStyleClass().add("text-field");

            Object value = actualParameter.getActualValue();
            if (value != null) {
                textField.setText(value.toString().trim());
            }

            textField.textProperty().addListener((it) -> actualParameter.setActualValue(textField.getText()));

            textField.setOnAction(evt -> checkContractCondition(scc));

            textField.focusedProperty().addListener((it) -> {
                if (!textField.isFocused()) {
                    checkContractCondition(scc);
                }
            });

            return textField;
        }

        /**
         * Two checkboxes act as a yes/no pair. Each click writes its value to the parameter, but
         * the other box is cleared and the server check runs only when the click ticks the box.
         */
        private Node createBooleanEditUI(ServiceContractCondition scc, CriteriaParameter actualParameter) {
            CheckBox yesBox = new CheckBox("Yes");
            CheckBox noBox = new CheckBox("No");

            yesBox.setOnAction(evt -> {
                actualParameter.setActualValue(true);
                if (yesBox.isSelected()) {
                    noBox.setSelected(false);
                    checkContractCondition(scc);
                }
            });

            noBox.setOnAction(evt -> {
                actualParameter.setActualValue(false);
                if (noBox.isSelected()) {
                    yesBox.setSelected(false);
                    checkContractCondition(scc);
                }
            });

            // A stored Boolean is used as is; otherwise a non-blank string is read with
            // Boolean.parseBoolean, so "TRUE" means yes and "yes" means no. Setting the selection
            // here fires no action handler, so building the row sends no check.
            Boolean yes = null;

            // initialize check boxes
            Object value = actualParameter.getActualValue();
            if (value != null) {
                if (value instanceof Boolean) {
                    yes = (Boolean) value;
                } else {
                    String text = value.toString().trim();
                    if (StringUtils.isNotBlank(text)) {
                        yes = Boolean.parseBoolean(text);
                    }
                }
            }

            if (yes != null) {
                if (yes) {
                    yesBox.setSelected(true);
                } else {
                    noBox.setSelected(true);
                }
            }

            VBox box = new VBox(yesBox, noBox);
            box.setFillWidth(true);
            box.setAlignment(Pos.TOP_LEFT);
            box.getStyleClass().add("yes-no-box");
            box.setMinWidth(Control.USE_PREF_SIZE);

            return box;
        }

        /**
         * Shows the parameter label above its value, with "(missing)" when no value is stored.
         */
        private Node createNumberReadOnlyUI(CriteriaParameter parameter) {
            Label title = new Label(parameter.getLabel());
            title.getStyleClass().add("title-label");

            Label value = new Label(parameter.getActualValue() != null ? parameter.getActualValue().toString() : "(missing)");

            value.getStyleClass().add("value-label");

            VBox box = new VBox(title, value);
            box.getStyleClass().add("fancy-box");

            return box;
        }

        /**
         * Shows only the value, with the same "(missing)" fallback as the number view.
         */
        private Node createTextReadOnlyUI(CriteriaParameter parameter) {
            Label value = new Label(parameter.getActualValue() != null ? parameter.getActualValue().toString() : "(missing)");
            value.getStyleClass().add("value-label");

            VBox box = new VBox(value);
            box.getStyleClass().add("fancy-box");

            return box;
        }

        /**
         * Any non-null value other than "true", ignoring case, shows as NO.
         */
        private Node createBooleanReadOnlyUI(CriteriaParameter parameter) {
            // A null value shows "(missing)" instead of YES or NO.
            Label value = new Label(parameter.getActualValue() != null ? (Boolean.parseBoolean(parameter.getActualValue().toString()) ? "YES" : "NO") : "(missing)");
            value.getStyleClass().add("value-label");

            VBox box = new VBox(value);
            box.getStyleClass().add("fancy-box");

            return box;
        }
    }

    /**
     * Reacts only to a single primary click where the mouse did not move since the press. It shows
     * the certificate properties or, without a certificate, an information message.
     */
    @FXML
    private void onShowEfficiencyDetails(MouseEvent evt) {
        if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 1 && evt.isStillSincePress()) {
            Certificate certificate = energyEfficiencyCertificate.get();

            if (certificate != null) {
                shell.showPropertiesInTable("Certificate Details", "certificate.details", certificate);
            } else {
                shell.showInformation("Certificate Details", "No energy efficiency information available.");
            }
        }
    }

    /**
     * Reveals the SC ID until the next updateView and gives the label focus.
     */
    @FXML
    private void onShowScIdLabel() {
        this.showScId.set(true);
        this.scIdValueLabel.requestFocus();
    }

    private void onSupplyEndDateDialogClosed(DialogPane.Dialog dialog, LocalDate oldDate, ButtonType buttonType) {
        if (buttonType.equals(ButtonType.OK)) {
            LocalDate newDate = (LocalDate) dialog.getValue();
            updateSupplyEndDate(oldDate, newDate);
        }
    }

}
