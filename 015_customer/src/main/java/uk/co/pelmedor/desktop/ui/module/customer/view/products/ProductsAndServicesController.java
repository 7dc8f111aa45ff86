/*
 * Drives a customer's products page in a JavaFX desktop shell. It shows supply contracts as
 * paginated cards, device and subscription contracts in grids, and lists of billing groups,
 * payment mandates, running spreadsheet imports, notes and an audit log. The data lives in the
 * session's ProductsPage: updateSession binds this controller's list wrappers to that page, and
 * sorted or filtered views over them feed the controls. Info-bus listeners patch the same lists
 * when contracts, groups or notes change. Picking a contract, group or mandate opens a drawer and
 * stores its id in the shell configuration so it can be reopened once data arrives. New contracts
 * and mandates are built through forms whose chained service calls end by announcing the result.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.PaymentOptionView;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.billingengine.model.grouped.AssociationType;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.PCDInfo;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.SalesChannel;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.conversation.service.client.ConversationServices;
import uk.co.pelmedor.crm.customer.importer.model.ImportSummary;
import uk.co.pelmedor.crm.event.management.model.Conversation;
import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.organisation.service.client.OrganisationServices;
import uk.co.pelmedor.crm.organisation.service.model.FrequencyType;
import uk.co.pelmedor.crm.organisation.service.model.ScheduleItem;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.MandateStatus;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.model.CustomerSignUpType;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.CrmPagination;
import uk.co.pelmedor.desktop.crmshell.OnOffButton;
import uk.co.pelmedor.desktop.crmshell.PaymentMandateImageView;
import uk.co.pelmedor.desktop.crmshell.TitledItemFieldContainer;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.shell.util.ScrollPaneUtil;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.model.MessageContent;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractContractControllerBase;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.ProductsPage;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.BitcoinMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.CreditCardMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.DirectDebitMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.MandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.PayPalMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.ImportMultipleContractsWizard;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.ImportStep;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.BillingGroupDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.ContractDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.DeviceContractDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.ElectricityContractDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.GasContractDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.SubscriptionContractDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate.MandateDrawerView;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * One controller instance serves every customer session: updateSession moves all bindings from the
 * old session's ProductsPage to the new one, so nothing here should hold per-customer state that
 * is not rebound or reset there.
 */
@Singleton
public class ProductsAndServicesController extends AbstractContractControllerBase {

    /**
     * Configuration key for the hide-terminated toggle; initialize reads it with a default of true
     * and writes it back each time the toggle changes, so the choice is shared across customers.
     */
    public static final String HIDE_TERMINATED_CONTRACTS = "properties.hide-terminated-contracts";
    /**
     * Fit width, in pixels, of the payment method image in each mandate row; the billing group
     * rows set the same width with a literal 60.
     */
    public static final int PAYMENT_METHOD_IMAGE_SIZE = 60;

    @FXML
    private HBox spreadsheetImportsBox;
    @FXML
    private SectionPane billingGroupsSectionPane;
    @FXML
    private LoadingPane billingGroupsLoadingPane;
    @FXML
    private AdvancedItemPagingListView<BillingGroup> billingGroupsListView;
    @FXML
    private SectionPane paymentMandatesSectionPane;
    @FXML
    private LoadingPane paymentMandatesLoadingPane;
    @FXML
    private AdvancedItemPagingListView<PaymentMandate> paymentMandatesListView;
    @FXML
    private SectionPane accountHistorySectionPane;
    @FXML
    private HBox filterBox;
    @FXML
    private OnOffButton hideTerminatedContractsButton;
    @FXML
    private LoadingPane accountHistoryLoadingPane;
    @FXML
    private LoadingPane conversationLoadingPane;
    @FXML
    private LoadingPane electricityContractsLoadingPane;
    @FXML
    private LoadingPane gasContractsLoadingPane;
    @FXML
    private Button newElectricityContractButton;
    @FXML
    private Button newElectricityContractViaSpreadsheetButton;
    @FXML
    private Button newGasContractButton;
    @FXML
    private Button newGasContractViaSpreadsheetButton;
    @FXML
    private AuditLogView auditLogView;
    @FXML
    private AdditionalFieldsView additionalFieldsView;

    @FXML
    private CrmPagination electricityPagination;
    @FXML
    private CrmPagination gasPagination;
    @FXML
    private TitledItemFieldContainer<DeviceContract> devicesView;
    @FXML
    private TitledItemFieldContainer<SubscriptionContract> subscriptionsView;
    @FXML
    private AdvancedItemPagingListView<ImportSummary> importsView;
    @FXML
    private ConversationView conversationView;

    @Inject
    private UserServices userServices;
    @Inject
    private ConversationServices conversationServices;
    @Inject
    private MeterDataHubServices meterDataHubServices;
    @Inject
    private OrganisationServices organisationServices;
    @Inject
    private Provider<BillingGroupDrawerView> billingGroupDrawerViewProvider;
    @Inject
    private Provider<MandateDrawerView> mandateDrawerViewProvider;
    @Inject
    private Provider<ElectricityContractDrawerView> electricityContractDrawerViewProvider;
    @Inject
    private Provider<GasContractDrawerView> gasContractDrawerViewProvider;
    @Inject
    private Provider<DeviceContractDrawerView> deviceContractDrawerViewProvider;
    @Inject
    private Provider<SubscriptionContractDrawerView> subscriptionContractDrawerViewProvider;
    @Inject
    private PaymentServices paymentServices;
    @Inject
    private CustomerManagementModule module;
    @Inject
    private BillingServices billingServices;
    @Inject
    private ProductContractsService productContractsService;

    /**
     * The contract drawer whose contract property is currently bound both ways to this
     * controller's contract; null until a contract drawer is first shown, and kept so it can be
     * unbound before another drawer or contract takes over.
     */
    private ContractDrawerView shownContractDrawerView;

    /**
     * Every service contract of the current session, bound to ProductsPage in updateSession; it
     * decides whether the terminated-contracts filter box is shown and is what the billing group
     * and mandate drawers list.
     */
    private final ReadOnlyListWrapper<ServiceContract> allContracts = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    /**
     * Electricity chain: the bound list is sorted newest created first, then filtered by the
     * hide-terminated toggle. Pagination page indices are positions in the filtered list, so page
     * 0 is the newest visible contract. Every contract needs a created date, because the
     * comparator calls compareTo on it.
     */
    private final ReadOnlyListWrapper<ElectricitySupplyContract> electricitySupplyContracts = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final SortedList<ElectricitySupplyContract> sortedElectricitySupplyContracts = new SortedList<>(electricitySupplyContracts, Comparator.comparing(ServiceContract::getCreatedDate).reversed());
    private final FilteredList<ElectricitySupplyContract> filteredElectricitySupplyContracts = new FilteredList<>(sortedElectricitySupplyContracts);

    /**
     * Unlike its siblings this wrapper starts without a backing list; as a list expression it
     * reads as empty until updateSession binds it to the page's gas list. It feeds the same
     * sort-then-filter chain as electricity.
     */
    private final ReadOnlyListWrapper<GasSupplyContract> gasSupplyContracts = new ReadOnlyListWrapper<>();
    private final SortedList<GasSupplyContract> sortedGasSupplyContracts = new SortedList<>(gasSupplyContracts, Comparator.comparing(ServiceContract::getCreatedDate).reversed());
    private final FilteredList<GasSupplyContract> filteredGasSupplyContracts = new FilteredList<>(sortedGasSupplyContracts);

    /**
     * Device and subscription contracts are filtered but not sorted, so the grids keep the order
     * ProductsPage delivers.
     */
    private final ReadOnlyListWrapper<DeviceContract> deviceContracts = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final FilteredList<DeviceContract> filteredDeviceContracts = new FilteredList<>(deviceContracts);

    private final ReadOnlyListWrapper<SubscriptionContract> subscriptionContracts = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final FilteredList<SubscriptionContract> filteredSubscriptionContracts = new FilteredList<>(subscriptionContracts);

    /**
     * Import summaries, billing groups, notes, audit updates and mandates are views of the
     * session's ProductsPage lists; writing to one of these wrappers, as updatePaymentMethods
     * does, changes the page's own list.
     */
    private final ReadOnlyListWrapper<ImportSummary> importSummaries = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<BillingGroup> billingGroups = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<Conversation> conversations = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<EntityStatusUpdate> entityStatusUpdates = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<PaymentMandate> paymentMandates = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    /**
     * True while any contract in allContracts is terminated; initialize binds it and fades the
     * filter box in or out on each change.
     */
    private final BooleanProperty showFilterBox = new SimpleBooleanProperty(this, "showFilterBox", false);
    /**
     * Shared both ways with the conversation view's switch; the note filter re-evaluates whenever
     * it flips.
     */
    private final BooleanProperty showDeletedNotes = new SimpleBooleanProperty(this, "showDeletedNotes", false);

    /**
     * Setting a non-null group opens the billing group drawer and stores its id. It is bound both
     * ways to the ProductsPage selection, so each session remembers its own pick.
     */
    private final ObjectProperty<BillingGroup> selectedBillingGroup =
            new SimpleObjectProperty<>(this, "selectedBillingGroup");

    /**
     * Setting a non-null mandate opens the mandate drawer and stores its id; unlike the billing
     * group selection it is not tied to ProductsPage.
     */
    private final ObjectProperty<PaymentMandate> selectedPaymentMandate =
            new SimpleObjectProperty<>(this, "selectedPaymentMandate");

    /**
     * Guards that let each stored drawer id be restored at most once. The contract flag is also
     * set when a contract is selected and on every session switch; the other two are set only by
     * their load methods, so groups and mandates are restored once in this controller's lifetime.
     */
    private boolean contractDrawerStateLoaded;
    private boolean billingGroupDrawerStateLoaded;
    private boolean paymentMandateDrawerStateLoaded;

    /**
     * Wires every control once, after FXML injection: list views and filters, section expansion,
     * the terminated-contract toggle, supplier-type visibility, note handling, info-bus listeners,
     * and the selection listeners that open drawers. Nothing here depends on a session; session
     * data arrives later through the bindings made in updateSession.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // Hides a group that holds exactly one contract with association OWNS. A group with one
        // contract of any other association, with no contracts, or with two or more is shown.
        FilteredList<BillingGroup> filteredBillingGroups = new FilteredList<>(billingGroups);
        filteredBillingGroups.setPredicate(group -> {
            if (group.getContracts().size() == 1) {
                BillingGroupContract contract = group.getContracts().getFirst();
                return !contract.getAssociationType().equals(AssociationType.OWNS);
            }
            return true;
        });

        // The list view gets the filtered view, so the expansion binding below counts only visible
        // groups.
        billingGroupsListView.setItems(filteredBillingGroups);
        billingGroupsListView.setItemViewFactory(listView -> new BillingGroupItemView());

        paymentMandatesListView.setItems(paymentMandates);
        paymentMandatesListView.setItemViewFactory(listView -> new PaymentMandateItemView());

        // Billing group rows show their default mandate's image by looking it up in
        // paymentMandates, so every mandate change forces the group cells to rebuild.
        paymentMandates.addListener((InvalidationListener) it -> billingGroupsListView.refresh());

        // Depends on the items property and on the current list itself, so either replacing the
        // list or changing its content recomputes whether the section is open; an empty list
        // collapses it.
        billingGroupsSectionPane.expandedProperty().bind(Bindings.createBooleanBinding(() -> !billingGroupsListView.getItems().isEmpty(),
                billingGroupsListView.itemsProperty(),
                billingGroupsListView.getItems()));

        paymentMandatesSectionPane.expandedProperty().bind(Bindings.createBooleanBinding(() -> !paymentMandatesListView.getItems().isEmpty(),
                paymentMandatesListView.itemsProperty(),
                paymentMandatesListView.getItems()));

        // Open while the audit log is loading, so the spinner is visible, or whenever it holds
        // entries.
        accountHistorySectionPane.expandedProperty().bind(accountHistoryLoadingPane.statusProperty().isEqualTo(LoadingPane.LoadingStatus.LOADING).or(auditLogView.itemsProperty().emptyProperty().not()));

        // Each change to the status updates rebuilds the whole audit list with setAll rather than
        // patching single entries; time, user and action are copied onto every entry.
        entityStatusUpdates.addListener((InvalidationListener) it -> auditLogView.getItems().setAll(entityStatusUpdates.stream().map(update -> {
            AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
            entry.setTime(update.getTime());
            entry.setUser(update.getUser());
            entry.setAction(update.getAction());
            return entry;
        }).collect(Collectors.toList())));

        // Recomputed on every change to allContracts; the contract status is compared with
        // Objects.equals, so a null status counts as not terminated.
        showFilterBox.bind(Bindings.createBooleanBinding(() -> allContracts.stream().anyMatch(contract -> Objects.equals(contract.getContractStatus(), ContractStatus.TERMINATED)), allContracts));

        // Showing resets the box to fully transparent before fading to opaque over 300 ms; hiding
        // fades from its current opacity to 0. Only opacity changes, so the box keeps its place in
        // the layout.
        showFilterBox.addListener((InvalidationListener) it -> {
            if (showFilterBox.get()) {
                filterBox.setOpacity(0);
                FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), filterBox);
                fadeTransition.setToValue(1);
                fadeTransition.play();
            } else {
                FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), filterBox);
                fadeTransition.setToValue(0);
                fadeTransition.play();
            }
        });

        // The stored choice is applied before the listener is added, so loading it does not write
        // it straight back.
        hideTerminatedContractsButton.setSelected(shell.getConfiguration().getBoolean(HIDE_TERMINATED_CONTRACTS, true));
        hideTerminatedContractsButton.selectedProperty().addListener((InvalidationListener) it ->
                shell.getConfiguration().setProperty(HIDE_TERMINATED_CONTRACTS, hideTerminatedContractsButton.isSelected()));

        // Each toggle change makes a fresh ContractFilter. The predicate reads the toggle when it
        // tests, but a FilteredList only re-filters when its predicate property changes, so a new
        // instance is what triggers re-filtering of all four lists.
        filteredElectricitySupplyContracts.predicateProperty().bind(Bindings.createObjectBinding(() -> new ContractFilter(), hideTerminatedContractsButton.selectedProperty()));
        filteredGasSupplyContracts.predicateProperty().bind(Bindings.createObjectBinding(() -> new ContractFilter(), hideTerminatedContractsButton.selectedProperty()));
        filteredDeviceContracts.predicateProperty().bind(Bindings.createObjectBinding(() -> new ContractFilter(), hideTerminatedContractsButton.selectedProperty()));
        filteredSubscriptionContracts.predicateProperty().bind(Bindings.createObjectBinding(() -> new ContractFilter(), hideTerminatedContractsButton.selectedProperty()));

        // Built from the unfiltered gas and electricity lists, so contracts hidden by the toggle
        // still count as existing.
        var contractsExist = Bindings.isNotEmpty(gasSupplyContracts).or(Bindings.isNotEmpty(electricitySupplyContracts));

        // The header button for a new electricity contract appears only when some supply contract
        // exists and the supplier type is ELECTRICITY or DUAL; with no contracts, the page
        // factories' add cards are the entry point instead.
        BooleanBinding showElectricityContracts = contractsExist.and(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.ELECTRICITY)
                .or(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.DUAL)));
        newElectricityContractButton.visibleProperty().bind(showElectricityContracts);
        newElectricityContractButton.managedProperty().bind(showElectricityContracts);
        // Both spreadsheet buttons are hidden and take no layout space regardless of supplier
        // type.
        newElectricityContractViaSpreadsheetButton.setVisible(false);
        newElectricityContractViaSpreadsheetButton.setManaged(false);

        BooleanBinding showGasContracts = contractsExist.and(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.GAS)
                .or(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.DUAL)));
        newGasContractButton.visibleProperty().bind(showGasContracts);
        newGasContractButton.managedProperty().bind(showGasContracts);
        newGasContractViaSpreadsheetButton.setVisible(false);
        newGasContractViaSpreadsheetButton.setManaged(false);

        // Supply contract panes need at least 400 px for DUAL and 270 px for any other type; the
        // value follows supplier type changes.
        DoubleBinding contractsHeight = Bindings.createDoubleBinding(() -> module.getSupplierType().equals(CustomerManagementModule.SupplierType.DUAL) ? 400.0 : 270.0, module.supplierTypeProperty());

        // The electricity pane shows for DUAL or ELECTRICITY, the gas pane for DUAL or GAS;
        // managed follows visible so a hidden pane leaves no gap.
        electricityContractsLoadingPane.visibleProperty().bind(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.DUAL).or(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.ELECTRICITY)));
        electricityContractsLoadingPane.managedProperty().bind(electricityContractsLoadingPane.visibleProperty());
        electricityContractsLoadingPane.minHeightProperty().bind(contractsHeight);
        gasContractsLoadingPane.visibleProperty().bind(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.DUAL).or(module.supplierTypeProperty().isEqualTo(CustomerManagementModule.SupplierType.GAS)));
        gasContractsLoadingPane.managedProperty().bind(gasContractsLoadingPane.visibleProperty());
        gasContractsLoadingPane.minHeightProperty().bind(contractsHeight);

        // Editing a device or subscription tile only sets the contract; the contract listener
        // further down turns that into an open drawer.
        devicesView.setItems(filteredDeviceContracts);
        devicesView.setColumns(3);
        devicesView.setItemFieldFactory(device -> new DeviceContractItemField());
        devicesView.setOnAddItem(itemField -> addDevice());
        devicesView.setOnEditItem(itemField -> setContract(itemField.getItem()));

        subscriptionsView.setItems(filteredSubscriptionContracts);
        subscriptionsView.setColumns(3);
        subscriptionsView.setItemFieldFactory(subscription -> new SubscriptionContractItemField());
        subscriptionsView.setOnAddItem(itemField -> addSubscription());
        subscriptionsView.setOnEditItem(itemField -> setContract(itemField.getItem()));

        // Uses the unfiltered summaries, so the box can be visible while the list inside shows
        // nothing because every import has finished.
        spreadsheetImportsBox.visibleProperty().bind(Bindings.isNotEmpty(importSummaries));
        spreadsheetImportsBox.managedProperty().bind(Bindings.isNotEmpty(importSummaries));

        // Only imports still in progress are listed; completed, partly failed, failed and
        // cancelled ones are dropped. A state not named in either case throws
        // IllegalStateException from inside the predicate.
        FilteredList<ImportSummary> filteredImportSummaries = new FilteredList<>(importSummaries);
        filteredImportSummaries.setPredicate(importSummary -> switch (importSummary.state()) {
            case NEW, FILE_UPLOADED, CHECKING_ADDRESSES, CONFIRM_ADDRESS_STAGE, CONFIRM_CONTRACTS_STAGE,
                 CONFIRM_MANDATES_STAGE, CONFIRM_DATES_STAGE, CONFIRM_BROKERS_STAGE, CONFIRM_KVAS_STAGE,
                 PENDING_CREATION, CREATING -> true;
            case COMPLETED, COMPLETED_WITH_FAILURES, FAILED, CANCELLED -> false;
            default -> throw new IllegalStateException("Unexpected value: " + importSummary.state());
        });
        importsView.setItems(filteredImportSummaries);
        importsView.setVisibleRowCount(3);
        // Opening a row restarts the import wizard on that import's LIST step with the upload step
        // hidden, for the current customer; closing the wizard runs nothing.
        importsView.setItemViewFactory(listView -> {
            ImportSummaryItemView view = shell.getInstance(ImportSummaryItemView.class);
            view.setOnOpenItem(item -> {
                ImportMultipleContractsWizard wizard = shell.getInstance(ImportMultipleContractsWizard.class);
                wizard.setHideUploadStep(true);
                wizard.setImportUUID(item.importId());
                wizard.setCustomer(((CustomerSession) getSession()).getModelObject());
                wizard.setStep(ImportStep.LIST);
                shell.showWizard("New Contracts Via Spreadsheet", wizard, () -> {
                });
            });
            return view;
        });

        // Newest notes first. A note without a creation time is compared as the moment of
        // comparison, so it ranks with or above the newest dated notes.
        SortedList<Conversation> sortedConversation = new SortedList<>(conversations);
        sortedConversation.setComparator(Comparator.comparing((Conversation conversation) -> {
            ZonedDateTime time = conversation.getCreatedAt();
            if (time == null) {
                return ZonedDateTime.now();
            }
            return time;
        }).reversed());

        // The predicate is rebuilt whenever showDeletedNotes changes: deleted notes pass only
        // while the switch is on.
        FilteredList<Conversation> filteredConversations = new FilteredList<>(sortedConversation);
        filteredConversations.predicateProperty().bind(Bindings.createObjectBinding(() ->
                conversation -> showDeletedNotes.get() || !conversation.isDeleted(), showDeletedNotes));

        ShellUser firstSampleUser = new ShellUser();
        firstSampleUser.setFirstName("Alex");
        firstSampleUser.setLastName("Sample");
        firstSampleUser.setFullName("Alex Sample");

        ShellUser secondSampleUser = new ShellUser();
        secondSampleUser.setFirstName("Jamie");
        secondSampleUser.setLastName("Example");
        secondSampleUser.setFullName("Jamie Example");

        // Posting a note goes to createConversation; the signed-in shell user and user photos come
        // from the shell.
        conversationView.setShell(shell);
        conversationView.setPhotoProvider(userId -> shell.getUserImageProperty(userId));
        conversationView.setConversations(filteredConversations);
        conversationView.setOnPost(this::createConversation);
        conversationView.userProperty().bind(shell.userProperty());
        // Bind showDeletedNotes property bidirectionally
        conversationView.showDeletedNotesProperty().bindBidirectional(showDeletedNotes);

        // Only YES deletes. The note returned by the server is published as an update of the old
        // one, so the Conversation listener replaces it by id instead of removing it, and the
        // deleted-notes filter decides whether it stays visible.
        conversationView.setOnDeleteConversation(conversation -> shell.showConfirmation("Delete Note", "Are you sure you want to delete this note?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        CustomerLite customer = ((CustomerSession) getSession()).getCustomer();
                        shell.execute(ServiceInvocation.create("Deleting note ...", () -> conversationServices.deleteCustomerConversation(customer.getId(), conversation.getId()).execute())
                                .onSuccess(updatedConversation -> infoBus.updated(updatedConversation, conversation)));
                    }
                }));

        // On OK the edited text is written into the shown note object before the request is sent,
        // then the server's copy replaces it by id through the info bus.
        conversationView.setOnEditConversation(conversation -> {
            DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Note", conversation.getMessage(), true);

            dialog.onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    CustomerLite customer = ((CustomerSession) getSession()).getCustomer();

                    conversation.setMessage(dialog.getValue());
                    shell.execute(ServiceInvocation.create("Updating note ...", () -> conversationServices.editCustomerConversation(conversation, customer.getId()).execute())
                            .onSuccess(updatedConversation -> infoBus.updated(updatedConversation, conversation)));
                }
            });
        });

        // The pagination page factories are installed here, using the supplier type at this point,
        // and the gas card's again each time the filtered gas list changes. A later supplier type
        // change alone does not reinstall them.
        updateElectricityItemField();
        updateGasItemField();
        filteredGasSupplyContracts.addListener((InvalidationListener) it -> updateGasItemField());

        // UPDATED replaces the note whose id matches the old object, CREATED appends and lets the
        // sorted view place it, DELETED removes by equality.
        infoBus.registerListener(Conversation.class, evt -> {
            switch (evt.getType()) {
                case UPDATED:
                    ListUtils.replaceIf(conversations, c -> Objects.equals(c.getId(), evt.getOldModelObject().getId()), evt.getModelObject());
                    break;
                case CREATED:
                    conversations.add(evt.getModelObject());
                    break;
                case DELETED:
                    conversations.remove(evt.getModelObject());
                    break;
            }
        });

        // UPDATED keeps the card on its page by saving and restoring the page index around the
        // replacement. CREATED adds the contract and selects it, which opens its drawer and pages
        // to it. DELETED removes by equality.
        infoBus.registerListener(ElectricitySupplyContract.class, evt -> {
            switch (evt.getType()) {
                case UPDATED: {
                    int pageIndex = electricityPagination.getPageIndex();
                    ListUtils.replaceIf(electricitySupplyContracts, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                    electricityPagination.setPageIndex(pageIndex);
                }
                break;
                case CREATED:
                    electricitySupplyContracts.add(evt.getModelObject());
                    setContract(evt.getModelObject());
                    break;
                case DELETED:
                    electricitySupplyContracts.remove(evt.getModelObject());
                    break;
            }
        });

        // Restoring the page index matters most here: replacing an element changes the filtered
        // gas list, whose listener calls updateGasItemField and resets the pagination to page 0.
        infoBus.registerListener(GasSupplyContract.class, evt -> {
            switch (evt.getType()) {
                case UPDATED: {
                    int pageIndex = gasPagination.getPageIndex();
                    ListUtils.replaceIf(gasSupplyContracts, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                    gasPagination.setPageIndex(pageIndex);
                }
                break;
                case CREATED:
                    gasSupplyContracts.add(evt.getModelObject());
                    setContract(evt.getModelObject());
                    break;
                case DELETED:
                    gasSupplyContracts.remove(evt.getModelObject());
                    break;
            }
        });

        // Same create, update and delete handling for device contracts, without pagination; a
        // created contract is selected and opens in its drawer.
        infoBus.registerListener(DeviceContract.class, evt -> {
            switch (evt.getType()) {
                case UPDATED:
                    ListUtils.replaceIf(deviceContracts, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                    break;
                case CREATED:
                    deviceContracts.add(evt.getModelObject());
                    setContract(evt.getModelObject());
                    break;
                case DELETED:
                    deviceContracts.remove(evt.getModelObject());
                    break;
            }
        });

        // Subscription counterpart of the device listener.
        infoBus.registerListener(SubscriptionContract.class, evt -> {
            switch (evt.getType()) {
                case UPDATED:
                    ListUtils.replaceIf(subscriptionContracts, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                    break;
                case CREATED:
                    subscriptionContracts.add(evt.getModelObject());
                    setContract(evt.getModelObject());
                    break;
                case DELETED:
                    subscriptionContracts.remove(evt.getModelObject());
                    break;
            }
        });

        // A created billing group is added and selected, so its drawer opens at once; updates
        // replace by id.
        infoBus.registerListener(BillingGroup.class, evt -> {
            switch (evt.getType()) {
                case UPDATED:
                    ListUtils.replaceIf(billingGroups, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                    break;
                case CREATED:
                    billingGroups.add(evt.getModelObject());
                    setSelectedBillingGroup(evt.getModelObject());
                    break;
                case DELETED:
                    billingGroups.remove(evt.getModelObject());
                    break;
            }
        });

        // Any contract change, from the user or from ProductsPage, counts as a decision, so a
        // stored id is no longer restored. Null closes the drawer. Otherwise the id is stored as
        // the id attribute under the drawer key; supply contracts also page to their position in
        // the filtered list, leaving the page alone when the toggle hides the contract (index -1),
        // and then the matching drawer is shown.
        contractProperty().addListener((InvalidationListener) it -> {
            contractDrawerStateLoaded = true;

            ServiceContract contract = getContract();
            if (contract == null) {
                shell.closeDrawer();
            } else {
                shell.getConfiguration().setProperty(createContractDrawerProperty() + "[@id]", contract.getId());
                switch (contract) {
                    case ElectricitySupplyContract electricitySupplyContract -> {
                        int index = filteredElectricitySupplyContracts.indexOf(contract);
                        if (index > -1) {
                            electricityPagination.setPageIndex(index);
                        }
                        editElectricitySupplyContract();
                    }
                    case GasSupplyContract gasSupplyContract -> {
                        int index = filteredGasSupplyContracts.indexOf(contract);
                        if (index > -1) {
                            gasPagination.setPageIndex(index);
                        }
                        editGasSupplyContract();
                    }
                    case DeviceContract deviceContract -> editDeviceContract();
                    case SubscriptionContract subscriptionContract -> editSubscriptionContract();
                    default -> {
                    }
                }
            }
        });

        // Clearing the selection does nothing here; drawer closing is handled by the drawer
        // listener at the end of this method.
        selectedBillingGroupProperty().addListener((InvalidationListener) it -> {
            BillingGroup billingGroup = getSelectedBillingGroup();
            if (billingGroup != null) {
                shell.getConfiguration().setProperty(createBillingGroupDrawerProperty() + "[@id]", billingGroup.getId());
                editBillingGroup(billingGroup);
            }
        });

        // Mandate selection works like billing group selection, storing the mandate id rather than
        // a generic id.
        selectedPaymentMandateProperty().addListener((InvalidationListener) it -> {
            PaymentMandate mandate = getSelectedPaymentMandate();
            if (mandate != null) {
                shell.getConfiguration().setProperty(createPaymentMandateDrawerProperty() + "[@id]", mandate.getMandateId());
                editPaymentMandate(mandate);
            }
        });

        // When the drawer closes, by any route, all three selections and all three stored ids are
        // cleared, so the next start of the application reopens no drawer.
        shell.getPowerPane().getDrawerStackPane().showDrawerProperty().addListener((ChangeListener<? super Boolean>) (obs, oldShowing, newShowing) -> {
            if (!newShowing) {
                setContract(null);
                setSelectedBillingGroup(null);
                setSelectedPaymentMandate(null);

                XMLConfiguration configuration = shell.getConfiguration();
                configuration.clearProperty(createContractDrawerProperty() + "[@id]");
                configuration.clearProperty(createBillingGroupDrawerProperty() + "[@id]");
                configuration.clearProperty(createPaymentMandateDrawerProperty() + "[@id]");
            }
        });
    }

    /**
     * Binds the page count to the filtered electricity list and installs a page factory chosen by
     * the supplier type read now. DUAL builds compact cards and an add card for any index past the
     * end; ELECTRICITY builds large controller-backed cards and drops the minimum width, offering
     * the add card only when the list is empty; any other type installs nothing. Each factory call
     * also switches dark mode, so it follows the last built page.
     */
    private void updateElectricityItemField() {
        electricityPagination.pageCountProperty().bind(Bindings.size(filteredElectricitySupplyContracts));

        switch (module.getSupplierType()) {
            case DUAL -> electricityPagination.setPageFactory(pageIndex -> {
                if (pageIndex < filteredElectricitySupplyContracts.size()) {
                    electricityPagination.setDarkMode(false);

                    ElectricitySupplyContractView view = new ElectricitySupplyContractView();
                    ElectricitySupplyContract contract = filteredElectricitySupplyContracts.get(pageIndex);
                    view.setOnClick(() -> setContract(contract));
                    view.setContract(contract);
                    return view;
                } else {
                    electricityPagination.setDarkMode(true);

                    ElectricityItemField view = new ElectricityItemField();
                    view.setOnAddItem(itemField -> onAddElectricity());
                    return view;
                }
            });
            case ELECTRICITY -> {
                electricityPagination.setMinWidth(0.0);

                electricityPagination.setPageFactory(pageIndex -> {
                    if (pageIndex < filteredElectricitySupplyContracts.size()) {
                        electricityPagination.setDarkMode(false);

                        LargeElectricityContractView view = shell.getInstance(LargeElectricityContractView.class);
                        ElectricitySupplyContract contract = filteredElectricitySupplyContracts.get(pageIndex);
                        view.getController().setOnClick(() -> setContract(contract));
                        view.getController().setContract(contract);
                        return view.getView();
                    } else {
                        if (filteredElectricitySupplyContracts.isEmpty()) {
                            electricityPagination.setDarkMode(true);

                            ElectricityItemField view = new ElectricityItemField();
                            view.setOnAddItem(itemField -> onAddElectricity());
                            return view;
                        } else {
                            return new Label("Error in electricity item field page factory");
                        }
                    }
                });
            }
            default -> {
            }
        }
    }

    /**
     * Resets the gas pagination to page 0 on every call, and the filtered-list listener calls it
     * on every change, so toggling the filter or adding a contract jumps back to the first card
     * unless the caller restores the index. The gas factory is installed whatever the supplier
     * type; the pane itself is hidden when gas is not supplied.
     */
    private void updateGasItemField() {
        // Unlike electricity, the gas page count is not bound: it is set here, with the page
        // factory, again each time the filtered list changes. With no contracts it is set to 1 so
        // the add page is reachable.
        gasPagination.setPageIndex(0);

        if (filteredGasSupplyContracts.isEmpty()) {
            gasPagination.setPageCount(1);
        } else {
            gasPagination.setPageCount(filteredGasSupplyContracts.size());
        }

        // Index below the size gives a card that selects its contract on click; otherwise, with no
        // contracts, a dark add card. Example: 3 contracts give pages 0 to 2, each a contract
        // card.
        gasPagination.setPageFactory(pageIndex -> {
            if (pageIndex < filteredGasSupplyContracts.size()) {
                gasPagination.setDarkMode(false);

                GasSupplyContractView view = new GasSupplyContractView();
                GasSupplyContract contract = filteredGasSupplyContracts.get(pageIndex);

                view.setOnClick(() -> setContract(contract));
                view.setContract(contract);
                return view;
            } else {
                if (filteredGasSupplyContracts.isEmpty()) {
                    gasPagination.setDarkMode(true);

                    GasItemField view = new GasItemField();
                    view.setOnAddItem(itemField -> onAddGas());
                    return view;
                } else {
                    return new Label("Error in gas item field page factory");
                }
            }
        });
    }

    /**
     * Moves every binding from the old session's ProductsPage to the new one: selection, page
     * indices, all data lists, the note draft text and every loading status. Unbinding first keeps
     * a previous customer's page from receiving this controller's changes. Either session may be
     * null, in which case only the other half runs.
     */
    @Override
    protected void updateSession(CustomerSession oldSession, CustomerSession newSession) {
        super.updateSession(oldSession, newSession);

        if (oldSession != null) {
            ProductsPage oldProductsPage = oldSession.getProductsPage();

            contractProperty().unbindBidirectional(oldProductsPage.selectedContractProperty());
            selectedBillingGroupProperty().unbindBidirectional(oldProductsPage.selectedBillingGroupProperty());
            electricityPagination.pageIndexProperty().unbindBidirectional(oldProductsPage.electricityPaginationIndexProperty());
            gasPagination.pageIndexProperty().unbindBidirectional(oldProductsPage.gasPaginationIndexProperty());

            allContracts.unbind();
            electricitySupplyContracts.unbind();
            gasSupplyContracts.unbind();
            deviceContracts.unbind();
            subscriptionContracts.unbind();
            importSummaries.unbind();
            conversations.unbind();
            entityStatusUpdates.unbind();
            paymentMandates.unbind();
            billingGroups.unbind();

            conversationView.textProperty().unbindBidirectional(oldProductsPage.customerInteractionTextProperty());

            electricityContractsLoadingPane.statusProperty().unbind();
            gasContractsLoadingPane.statusProperty().unbind();
            devicesView.loadingStatusProperty().unbind();
            subscriptionsView.loadingStatusProperty().unbind();
            conversationLoadingPane.statusProperty().unbind();
            accountHistoryLoadingPane.statusProperty().unbind();
            paymentMandatesLoadingPane.statusProperty().unbind();
            billingGroupsLoadingPane.statusProperty().unbind();

            // A later customer's lists must not reopen a contract stored for another one, so
            // restoring a stored contract happens only for the first session this controller sees.
            contractDrawerStateLoaded = true;
        }

        if (newSession != null) {
            ProductsPage newProductsPage = newSession.getProductsPage();

            // Bidirectional binding copies the ProductsPage value into this controller's property,
            // so the page's remembered contract and group take over on switch.
            contractProperty().bindBidirectional(newProductsPage.selectedContractProperty());
            selectedBillingGroupProperty().bindBidirectional(newProductsPage.selectedBillingGroupProperty());

            // Stored indices are read before anything changes them: binding the pagination both
            // ways copies them, but binding the gas list a few lines below fires
            // updateGasItemField, which sets page 0 and writes it back into the page. The values
            // kept here are reapplied once that has settled.
            final int electricityPageIndex = newProductsPage.getElectricityPaginationIndex();
            final int gasPageIndex = newProductsPage.getGasPaginationIndex();

            electricityPagination.pageIndexProperty().bindBidirectional(newProductsPage.electricityPaginationIndexProperty());
            gasPagination.pageIndexProperty().bindBidirectional(newProductsPage.gasPaginationIndexProperty());

            // restore the stored page indices later on the FX thread
            Platform.runLater(() -> {
                electricityPagination.setPageIndex(electricityPageIndex);
                gasPagination.setPageIndex(gasPageIndex);
            });

            // Binding replaces each wrapper's list with the page's list, which fires every
            // listener and filtered view set up in initialize.
            allContracts.bind(newProductsPage.allContractsProperty());
            electricitySupplyContracts.bind(newProductsPage.electricitySupplyContractsProperty());
            gasSupplyContracts.bind(newProductsPage.gasSupplyContractsProperty());
            deviceContracts.bind(newProductsPage.deviceContractsProperty());
            subscriptionContracts.bind(newProductsPage.subscriptionContractsProperty());
            importSummaries.bind(newProductsPage.importSummariesProperty());
            conversations.bind(newProductsPage.conversationsProperty());
            entityStatusUpdates.bind(newProductsPage.entityStatusUpdatesProperty());
            paymentMandates.bind(newProductsPage.paymentMandatesProperty());
            billingGroups.bind(newProductsPage.billingGroupsProperty());

            conversationView.textProperty().bindBidirectional(newProductsPage.customerInteractionTextProperty());

            // Each loading pane and grid shows the status of its own request on the new page.
            electricityContractsLoadingPane.statusProperty().bind(newProductsPage.electricityContractsLoadingStatusProperty());
            gasContractsLoadingPane.statusProperty().bind(newProductsPage.gasContractsLoadingStatusProperty());
            devicesView.loadingStatusProperty().bind(newProductsPage.deviceContractsLoadingStatusProperty());
            subscriptionsView.loadingStatusProperty().bind(newProductsPage.subscriptionContractsLoadingStatusProperty());
            conversationLoadingPane.statusProperty().bind(newProductsPage.conversationLoadingStatusProperty());
            accountHistoryLoadingPane.statusProperty().bind(newProductsPage.auditLoadingStatusProperty());
            paymentMandatesLoadingPane.statusProperty().bind(newProductsPage.paymentMandatesLoadingStatusProperty());
            billingGroupsLoadingPane.statusProperty().bind(newProductsPage.billingGroupsLoadingStatusProperty());

            // Every change to these page lists tries to restore the matching stored drawer; the
            // load methods return at once after their first run.
            newProductsPage.allContractsProperty().addListener((InvalidationListener) it -> loadContractDrawerState());
            newProductsPage.billingGroupsProperty().addListener((InvalidationListener) it -> loadBillingGroupDrawerState());
            newProductsPage.paymentMandatesProperty().addListener((InvalidationListener) it -> loadPaymentMandateDrawerState());
        }
    }

    /**
     * Only the extra customer fields are loaded here; all other data reaches the page through
     * ProductsPage and the bindings made in updateSession.
     */
    @Override
    protected void loadData(CustomerLite customer) {
        additionalFieldsView.load(customer.getAdditionalProperties());
    }

    /**
     * Builds a note from the trimmed text with the shell user's full name as author and the
     * current time. On success the server's returned list replaces the page's whole note list
     * rather than going through the info bus. Focus returns to the conversation view straight
     * after sending, without waiting for the reply.
     */
    private void createConversation(MessageContent messageContent) {
        Conversation conversation = new Conversation();
        conversation.setMessage(messageContent.content().trim());
        conversation.setCreatedBy(shell.getUser().getFullName());
        conversation.setCreatedAt(ZonedDateTime.now());

        CustomerSession session = (CustomerSession) getSession();

        shell.execute(ServiceInvocation.create("Saving conversation ...",
                        () -> conversationServices.createCustomerConversation(conversation, session.getModelObject().getId()).
                                execute())
                .onSuccess(updatedConversations -> session.getProductsPage().getConversations().setAll(updatedConversations)));

        conversationView.requestFocus();
    }

    /**
     * Each of the four edit methods pairs a drawer from its provider with the matching list
     * property of the current ProductsPage.
     */
    private void editDeviceContract() {
        showContractDrawer(deviceContractDrawerViewProvider.get(), ((CustomerSession) getSession()).getProductsPage().deviceContractsProperty());
    }

    private void editSubscriptionContract() {
        showContractDrawer(subscriptionContractDrawerViewProvider.get(), ((CustomerSession) getSession()).getProductsPage().subscriptionContractsProperty());
    }

    private void editElectricitySupplyContract() {
        showContractDrawer(electricityContractDrawerViewProvider.get(), ((CustomerSession) getSession()).getProductsPage().electricitySupplyContractsProperty());
    }

    private void editGasSupplyContract() {
        showContractDrawer(gasContractDrawerViewProvider.get(), ((CustomerSession) getSession()).getProductsPage().gasSupplyContractsProperty());
    }

    /**
     * The drawer shown before is unbound before a new contract is set: a binding removed while the
     * property tells of a change still hears that change, so the unbinding in showContractDrawer,
     * which the contract listener calls, comes too late for it.
     */
    @Override
    public void setContract(ServiceContract contract) {
        // Compared by identity: re-setting the same object leaves the drawer bound.
        if (contract != getContract()) {
            unbindShownContractDrawer();
        }
        super.setContract(contract);
    }

    // The four drawers are singletons: the one shown before no longer receives the contract.
    private void unbindShownContractDrawer() {
        if (shownContractDrawerView != null) {
            shownContractDrawerView.contractProperty().unbindBidirectional(contractProperty());
        }
    }

    /**
     * Order matters: the previous drawer is unbound, then the new one gets its lists, session,
     * mandates and groups before its contract is bound both ways, so loadState sees a complete
     * set. Because the binding runs both ways, a contract changed inside the drawer changes the
     * selection here. The raw ListProperty lets one method accept all four contract lists.
     */
    private void showContractDrawer(ContractDrawerView contractDrawerView, ListProperty contracts) {
        unbindShownContractDrawer();
        shownContractDrawerView = contractDrawerView;
        contractDrawerView.contractsProperty().bind(contracts);
        contractDrawerView.sessionProperty().bind(sessionProperty());
        contractDrawerView.paymentMandatesProperty().bind(paymentMandates);
        contractDrawerView.billingGroupsProperty().bind(billingGroups);
        contractDrawerView.contractProperty().bindBidirectional(contractProperty());
        contractDrawerView.loadState();

        shell.showDrawer(new Shell.Drawer(null, ScrollPaneUtil.drawerScrollPane(contractDrawerView, shell), module, "contract.drawer"));
    }

    /**
     * Accessors for the selected billing group; setting a non-null group opens its drawer.
     */
    public BillingGroup getSelectedBillingGroup() {
        return selectedBillingGroup.get();
    }

    public ObjectProperty<BillingGroup> selectedBillingGroupProperty() {
        return selectedBillingGroup;
    }

    public void setSelectedBillingGroup(BillingGroup selectedBillingGroup) {
        this.selectedBillingGroup.set(selectedBillingGroup);
    }

    /**
     * Prepares and opens the billing group drawer: mandates and all contracts are bound, then
     * group, customer and session are set before loadState. It runs from the selection listener
     * and also directly from loadBillingGroupDrawerState, which opens the drawer without setting
     * the selection.
     */
    private void editBillingGroup(BillingGroup billingGroup) {
        BillingGroupDrawerView billingGroupDrawerView = this.billingGroupDrawerViewProvider.get();
        billingGroupDrawerView.paymentMandatesProperty().bind(paymentMandates);
        billingGroupDrawerView.setBillingGroup(billingGroup);
        billingGroupDrawerView.serviceContractsProperty().bind(allContracts);
        billingGroupDrawerView.setCustomer(((CustomerSession) getSession()).getCustomer());

        billingGroupDrawerView.sessionProperty().bind(sessionProperty());
        billingGroupDrawerView.loadState();

        shell.showDrawer(new Shell.Drawer(ScrollPaneUtil.drawerScrollPane(billingGroupDrawerView, shell), module, "billing.group.drawer"));
    }

    /**
     * Accessors for the selected payment mandate; setting a non-null mandate opens its drawer.
     */
    public PaymentMandate getSelectedPaymentMandate() {
        return selectedPaymentMandate.get();
    }

    public ObjectProperty<PaymentMandate> selectedPaymentMandateProperty() {
        return selectedPaymentMandate;
    }

    public void setSelectedPaymentMandate(PaymentMandate selectedPaymentMandate) {
        this.selectedPaymentMandate.set(selectedPaymentMandate);
    }

    /**
     * Mandate counterpart of editBillingGroup: the drawer sees all contracts and groups, the
     * customer and the session, then loadState runs before it is shown.
     */
    private void editPaymentMandate(PaymentMandate mandate) {
        MandateDrawerView mandateDrawerView = this.mandateDrawerViewProvider.get();
        mandateDrawerView.serviceContractsProperty().bind(allContracts);
        mandateDrawerView.billingGroupsProperty().bind(billingGroups);
        mandateDrawerView.setCustomer(((CustomerSession) getSession()).getCustomer());
        mandateDrawerView.setPaymentMandate(mandate);

        mandateDrawerView.sessionProperty().bind(sessionProperty());
        mandateDrawerView.loadState();

        shell.showDrawer(new Shell.Drawer(ScrollPaneUtil.drawerScrollPane(mandateDrawerView, shell), module, "payment.mandate.drawer"));
    }

    private String createContractDrawerProperty() {
        return "drawers.csc-contract-drawer.selected-contract";
    }

    private String createBillingGroupDrawerProperty() {
        return "drawers.billing-group-drawer.selected-group";
    }

    private String createPaymentMandateDrawerProperty() {
        return "drawers.payment-mandate-drawer.selected-mandate";
    }

    /**
     * Reopens the contract stored from a previous run. It reads the id, finds the contract among
     * the page's contracts and selects it, letting the contract listener open the drawer. The flag
     * is set even when nothing matches, so if the first change of the list arrives before that
     * contract is loaded, the stored id is not tried again.
     */
    private void loadContractDrawerState() {
        if (contractDrawerStateLoaded) {
            // avoid loading state more than once
            return;
        }
        String contractId = shell.getConfiguration().getString(createContractDrawerProperty() + "[@id]");
        if (StringUtils.isNotBlank(contractId)) {
            ((CustomerSession) getSession()).getProductsPage().getAllContracts()
                    .stream().filter(contract -> contract.getId().equals(contractId)).findAny()
                    .ifPresent(this::setContract);
        }
        contractDrawerStateLoaded = true;
    }

    /**
     * Same one-time restore for billing groups, except a match opens the drawer directly through
     * editBillingGroup.
     */
    private void loadBillingGroupDrawerState() {
        if (billingGroupDrawerStateLoaded) {
            // avoid loading state more than once
            return;
        }
        String billingGroupId = shell.getConfiguration().getString(createBillingGroupDrawerProperty() + "[@id]");
        if (StringUtils.isNotBlank(billingGroupId)) {
            ((CustomerSession) getSession()).getProductsPage().getBillingGroups()
                    .stream().filter(group -> group.getId().equals(billingGroupId)).findAny()
                    .ifPresent(this::editBillingGroup);
        }
        billingGroupDrawerStateLoaded = true;
    }

    /**
     * Same one-time restore for mandates, matched on the mandate id and opened through
     * editPaymentMandate.
     */
    private void loadPaymentMandateDrawerState() {
        if (paymentMandateDrawerStateLoaded) {
            // avoid loading state more than once
            return;
        }
        String mandateId = shell.getConfiguration().getString(createPaymentMandateDrawerProperty() + "[@id]");
        if (StringUtils.isNotBlank(mandateId)) {
            ((CustomerSession) getSession()).getProductsPage().getPaymentMandates()
                    .stream().filter(mandate -> mandate.getMandateId().equals(mandateId)).findAny()
                    .ifPresent(this::editPaymentMandate);
        }
        paymentMandateDrawerStateLoaded = true;
    }

    /**
     * Creates electricity contracts in steps: loads the extra field configuration, fills and
     * initialises the form, and on submit turns each meter into its own contract. A new meter is
     * completed from the form's address; an existing one is first fetched from the meter data hub
     * by its number and the hub's copy is used. Each meter then loads the chosen product
     * definition and is saved in its own request.
     */
    @FXML
    private void onAddElectricity() {
        CustomerSession session = (CustomerSession) getSession();

        shell.execute(ServiceInvocation.create("Loading additional form fields ...",
                        () -> organisationServices.getFormsConfigForFormTypeAndProductType("CREATE_CONTRACT", "ElectricitySupply").execute())
                .onSuccess(formConfig -> {
                    CreateElectricityCSCForm form = shell.getInstance(CreateElectricityCSCForm.class);
                    form.setAddressId(session.getModelObject().getAddressId());
                    form.setCustomerId(session.getModelObject().getId());
                    form.setAdditionalFields(formConfig.getAdditionalFields());
                    form.setOptionalFields(formConfig.getOptionalFields());
                    form.init();

                    shell.showFormView("Create Electricity Supply Contract", form, result -> {
                        // existing meters get their details from the meter data hub:
                        form.getMeters().forEach(meter -> {
                            // A meter counts as new when its trading status is blank or equals "n"
                            // in any case, for example "N".
                            boolean isNewMeter = StringUtils.isBlank(meter.getMpanTradingStatus()) || meter.getMpanTradingStatus().equalsIgnoreCase("n");
                            if (isNewMeter) {
                                SummarizedAddress address = form.getAddress();

                                // The mprn field is the right value
                                meter.setMpanCore(meter.getMprn());
                                // The meter takes the supply address's identifiers and single-line
                                // form; the UPRN is stored as the decimal text of the numeric
                                // reference.
                                meter.setUdprn(address.getUdprn());
                                meter.setUprn(Long.toString(address.getBsAddressStructure().getUniquePropertyReferenceNumber()));
                                meter.setAddressAsLine(address.getFlatAddressLine());
                                createElectricityContract(form, meter);
                            } else {
                                shell.execute(ServiceInvocation.create("Retrieve detailed meter information ...",
                                                () -> meterDataHubServices.getElectricityMeterByMPRN(meter.getMprn()).execute())
                                        .onSuccess(updatedMeter -> createElectricityContract(form, updatedMeter)));
                            }
                        });
                    });
                }));
    }

    /**
     * Loads the product contract definition picked in the form, then builds and saves the contract
     * once it arrives.
     */
    private void createElectricityContract(CreateElectricityCSCForm form, ElectricityMeter meter) {
        PCDInfo pcdInfo = form.getPcdInfo();
        shell.execute(ServiceInvocation.create("Loading electricity product contract ...",
                        () -> productContractsService.getProductContract(pcdInfo.getProductContractDefinitionId()).execute())
                .onSuccess(pcd -> createElectricityContract(form, meter, pcd)));
    }

    /**
     * Builds and saves one electricity contract from the form, meter and definition. Expiry keeps
     * the span from the start of the chosen start day, London time, to the product's expiry, but
     * counts it from now: a product expiring 30 days after that start day gives an expiry 30 days
     * from the moment of saving. Supply starts at noon London time on the chosen date.
     */
    private void createElectricityContract(CreateElectricityCSCForm form, ElectricityMeter meter, ProductContractDefinition pcd) {
        CustomerSession session = (CustomerSession) getSession();

        ElectricitySupplyContract newContract = new ElectricitySupplyContract();
        newContract.setProductContractDefinition(pcd);
        newContract.setCustomerId(session.getModelObject().getId());
        newContract.setUseContactAddress(form.isUseContactAddress());
        newContract.setSupplyAddress(form.getAddress());
        newContract.setMeasuringPoint(meter);
        newContract.setCreatedDate(ZonedDateTime.now());
        newContract.setDescription(pcd.getDescription());
        newContract.setLastModifiedDate(ZonedDateTime.now());
        newContract.setProductTypeId(pcd.getProduct().getProductTypeId());

        newContract.setAdditionalProperties(form.getAdditionalFieldValues());
        // Existing customers are signed up as legacy customers, everyone else as new.
        newContract.setCustomerSignUpType(form.isExistingCustomer() ? CustomerSignUpType.LEGACY_CUSTOMER : CustomerSignUpType.NEW_CUSTOMER);
        newContract.setCoolingOff(form.isCoolingOff());
        newContract.setSupplyStartDate(TimeUtils.LondonTime.noon(form.getStartDate()));

        // Calculate the duration of the PCD
        java.time.Duration pcdDuration = java.time.Duration.between(TimeUtils.LondonTime.startOfDay(form.getStartDate()), pcd.getProduct().getExpiryDate());
        // The expiry date is the current date + the duration that the product is offered for.
        newContract.setExpiryDate(ZonedDateTime.now().plus(pcdDuration));

        newContract.setSalesChannel(SalesChannel.CRM_DESKTOP);

        // With cooling off the contract starts in COOLING_OFF with an end two weeks from now;
        // otherwise it starts as NEW.
        if (form.isCoolingOff()) {
            newContract.setContractStatus(ContractStatus.COOLING_OFF);
            newContract.setCoolingOffEndDate(ZonedDateTime.now().plusWeeks(2));
        } else {
            newContract.setContractStatus(ContractStatus.NEW);
        }

        // On success the billing groups are reloaded and the contract is published as created, so
        // the electricity listener adds and selects it. A 400 reply shows the server's message as
        // a code block.
        shell.execute(ServiceInvocation.create("Creating contract for electricity meter " + meter.getMeterSerialNumber() + " ...",
                        () -> userServices.addElectricitySupplyContract(newContract, session.getModelObject().getId(), pcd.getProduct().getProductTypeId()).execute())
                .onSuccess(contract -> {
                    ProductsPage productsPage = session.getProductsPage();
                    productsPage.loadBillingGroups(session.getModelObject());
                    infoBus.created(contract);
                })
                .onStatusCode(HttpStatusCode.BAD_REQUEST, (title, errorMessage) -> shell.showError("Bad Request", "Creating this contract is not possible.\n\n" + MarkdownUtil.codeBlock(errorMessage))));
    }

    /**
     * Opens the spreadsheet import wizard for the current customer from the start, upload step
     * included.
     */
    @FXML
    private void onAddElectricityViaSpreadsheet() {
        ImportMultipleContractsWizard wizard = shell.getInstance(ImportMultipleContractsWizard.class);
        wizard.setCustomer(((CustomerSession) getSession()).getModelObject());
        shell.showWizard("New Contracts Via Spreadsheet", wizard, () -> System.out.println("doing nothing after closing the wizard"));
    }


    /**
     * Gas creation follows the same steps as electricity, but every meter from the form goes
     * straight to contract creation without any meter hub lookup.
     */
    @FXML
    private void onAddGas() {
        CustomerSession session = (CustomerSession) getSession();

        shell.execute(ServiceInvocation.create("Loading additional form fields ...",
                        () -> organisationServices.getFormsConfigForFormTypeAndProductType("CREATE_CONTRACT", "GasSupply").execute())
                .onSuccess(formConfig -> {
                    CreateGasCSCForm form = shell.getInstance(CreateGasCSCForm.class);
                    form.setAddressId(session.getModelObject().getAddressId());
                    form.setCustomerId(session.getModelObject().getId());
                    form.setAdditionalFields(formConfig.getAdditionalFields());
                    form.setOptionalFields(formConfig.getOptionalFields());
                    form.init();
                    shell.showFormView("Create Gas Supply Contract", form, result -> {
                        form.getMeters().forEach(meter -> createGasContract(form, meter));
                    });
                }));
    }

    /**
     * Loads the chosen product definition for one gas meter, then builds and saves its contract.
     */
    private void createGasContract(CreateGasCSCForm form, GasMeter meter) {
        PCDInfo pcdInfo = form.getPcdInfo();
        shell.execute(ServiceInvocation.create("Loading gas product contract ...",
                        () -> productContractsService.getProductContract(pcdInfo.getProductContractDefinitionId()).execute())
                .onSuccess(pcd -> createGasContract(form, meter, pcd)));
    }

    /**
     * Differs from electricity: expiry is one year from now, supply starts at the current time of
     * day on the chosen date, there is no cooling off, and a 400 error shows the server message as
     * plain text.
     */
    private void createGasContract(CreateGasCSCForm form, GasMeter meter, ProductContractDefinition pcd) {
        CustomerSession session = (CustomerSession) getSession();

        GasSupplyContract newContract = new GasSupplyContract();
        newContract.setProductContractDefinition(pcd);
        newContract.setCustomerId(session.getModelObject().getId());
        newContract.setUseContactAddress(form.isUseContactAddress());
        newContract.setSupplyAddress(form.getAddress());
        newContract.setMeasuringPoint(meter);
        newContract.setCreatedDate(ZonedDateTime.now());
        newContract.setDescription(pcd.getDescription());
        newContract.setExpiryDate(ZonedDateTime.now().plusYears(1));
        newContract.setLastModifiedDate(ZonedDateTime.now());
        newContract.setProductTypeId(pcd.getProduct().getProductTypeId());

        newContract.setAdditionalProperties(form.getAdditionalFieldValues());
        newContract.setCustomerSignUpType(form.isExistingCustomer() ? CustomerSignUpType.LEGACY_CUSTOMER : CustomerSignUpType.NEW_CUSTOMER);
        newContract.setSupplyStartDate(TimeUtils.LondonTime.currentOnDate(form.getStartDate()));
        newContract.setContractStatus(ContractStatus.NEW);
        newContract.setSalesChannel(SalesChannel.CRM_DESKTOP);

        // As for electricity, success reloads billing groups and publishes the contract, which the
        // gas listener adds and selects.
        shell.execute(ServiceInvocation.create("Creating contract for gas meter " + meter.getMeterSerialNumber() + " ...",
                        () -> userServices.addGasSupplyContract(newContract, session.getModelObject().getId(), pcd.getProduct().getProductTypeId()).execute())
                .onSuccess(contract -> {
                    ProductsPage productsPage = session.getProductsPage();
                    productsPage.loadBillingGroups(session.getModelObject());
                    infoBus.created(contract);
                })
                .onStatusCode(HttpStatusCode.BAD_REQUEST, (title, errorMessage) -> shell.showError("Bad Request", "Creating this contract is not possible.\n\n" + errorMessage)));
    }

    @FXML
    private void onAddGasViaSpreadsheet() {
        shell.showError("Error", "Not implemented, yet!");
    }

    /**
     * Device creation runs four calls in sequence: field configuration, form submission, product
     * definition, then saving. The contract expires one year from now and starts as NEW; once
     * saved, billing groups reload and the created contract is published, opening its drawer.
     */
    private void addDevice() {
        CustomerSession session = (CustomerSession) getSession();

        shell.execute(ServiceInvocation.create("Loading additional form fields ...",
                        () -> organisationServices.getFormsConfigForFormTypeAndProductType("CREATE_CONTRACT", "Device").execute())
                .onSuccess(formConfig -> {
                    CreateDeviceCSCForm form = shell.getInstance(CreateDeviceCSCForm.class);
                    form.setCustomerId(session.getModelObject().getId());
                    form.setAdditionalFields(formConfig.getAdditionalFields());
                    form.setOptionalFields(formConfig.getOptionalFields());

                    shell.showFormView("Create Device Contract", form, result -> {
                        shell.execute(ServiceInvocation.create("Loading device product contract ...",
                                        () -> productContractsService.getProductContract(form.getPcdInfo().getProductContractDefinitionId()).execute())
                                .onSuccess(pcd -> {
                                    DeviceContract newContract = new DeviceContract();
                                    newContract.setProductContractDefinition(pcd);
                                    newContract.setCustomerId(session.getModelObject().getId());
                                    newContract.setCreatedDate(ZonedDateTime.now());
                                    newContract.setDescription(pcd.getDescription());
                                    newContract.setExpiryDate(ZonedDateTime.now().plusYears(1));
                                    newContract.setLastModifiedDate(ZonedDateTime.now());
                                    newContract.setProductTypeId(pcd.getProduct().getProductTypeId());
                                    newContract.setContractStatus(ContractStatus.NEW);
                                    newContract.setAdditionalProperties(form.getAdditionalFieldValues());

                                    shell.execute(ServiceInvocation.create("Creating device contract ... ", () -> userServices.addDeviceContract(newContract).execute())
                                            .onSuccess(contract -> {
                                                ProductsPage productsPage = session.getProductsPage();
                                                productsPage.loadBillingGroups(session.getModelObject());
                                                infoBus.created(contract);
                                            }));
                                }));
                    });
                }));
    }

    /**
     * Subscription counterpart of addDevice, using the subscription form and service call.
     */
    private void addSubscription() {
        CustomerSession session = (CustomerSession) getSession();

        shell.execute(ServiceInvocation.create("Loading additional form fields ...",
                        () -> organisationServices.getFormsConfigForFormTypeAndProductType("CREATE_CONTRACT", "Subscription").execute())
                .onSuccess(formConfig -> {
                    CreateSubscriptionCSCForm form = shell.getInstance(CreateSubscriptionCSCForm.class);
                    form.setCustomerId(session.getModelObject().getId());
                    form.setAdditionalFields(formConfig.getAdditionalFields());
                    form.setOptionalFields(formConfig.getOptionalFields());

                    shell.showFormView("Create Subscription Contract", form, result -> {
                        shell.execute(ServiceInvocation.create("Loading subscription product contract ...",
                                        () -> productContractsService.getProductContract(form.getPcdInfo().getProductContractDefinitionId()).execute())
                                .onSuccess(pcd -> {
                                    SubscriptionContract newContract = new SubscriptionContract();
                                    newContract.setProductContractDefinition(pcd);
                                    newContract.setCustomerId(session.getModelObject().getId());
                                    newContract.setCreatedDate(ZonedDateTime.now());
                                    newContract.setDescription(pcd.getDescription());
                                    newContract.setExpiryDate(ZonedDateTime.now().plusYears(1));
                                    newContract.setLastModifiedDate(ZonedDateTime.now());
                                    newContract.setProductTypeId(pcd.getProduct().getProductTypeId());
                                    newContract.setContractStatus(ContractStatus.NEW);
                                    newContract.setAdditionalProperties(form.getAdditionalFieldValues());

                                    shell.execute(ServiceInvocation.create("Creating subscription contract ... ", () -> userServices.addSubscriptionContract(newContract).execute())
                                            .onSuccess(contract -> {
                                                ProductsPage productsPage = session.getProductsPage();
                                                productsPage.loadBillingGroups(session.getModelObject());
                                                infoBus.created(contract);
                                            }));
                                }));
                    });
                }));
    }

    /**
     * Each create action starts from an empty mandate of its type; createPaymentMandate fills in
     * the customer and creation time.
     */
    @FXML
    public void createDirectDebit() {
        createPaymentMandate(new DirectDebitMandate());
    }

    @FXML
    public void createCreditCard() {
        createPaymentMandate(new CreditCardMandate());
    }

    @FXML
    public void createPayPal() {
        createPaymentMandate(new PaypalMandate());
    }

    @FXML
    public void createBitcoin() {
        createPaymentMandate(new BitcoinMandate());
    }

    @FXML
    public void createPrepaid() {

    }

    /**
     * Only the customer id and creation time are set here; everything else comes from the form
     * when it is submitted.
     */
    private void createPaymentMandate(PaymentMandate mandate) {
        CustomerSession customerSession = (CustomerSession) getSession();
        CustomerLite customer = customerSession.getCustomer();
        mandate.setCustomerId(customer.getId());
        mandate.setCreatedDate(ZonedDateTime.now());
        openPaymentDialog(mandate, true);
    }

    /**
     * Shows a mandate form in a dialog with no buttons or footer, so the form's own submit and
     * cancel close it. Sensitive fields are masked only when editing. On submit the dialog closes,
     * the form writes its values into the given mandate object, and the create or update call for
     * that mandate type is sent; the saved mandate then replaces the local copy through
     * updatePaymentMethods.
     */
    private void openPaymentDialog(PaymentMandate mandate, boolean newMandate) {
        var dialog = new DialogPane.Dialog<PaymentMandate>(shell.getDialogPane(), DialogPane.Type.INFORMATION);
        dialog.getButtonTypes().clear();
        MandateFormView form = createFormView(mandate);
        form.setAddressId(((CustomerSession) getSession()).getModelObject().getAddressId());
        form.setOnCancel(dialog::cancel);
        form.setMaskSensitiveFields(!newMandate);
        if (newMandate) {
            dialog.setTitle("Create New - " + form.getTitle());
            form.setOnSubmit(jsonFormResult -> {
                dialog.cancel();
                form.save(mandate);

                switch (mandate) {
                    case DirectDebitMandate directDebitMandate ->
                            shell.execute(ServiceInvocation.create("Adding direct debit ...", () -> paymentServices.createDirectDebitMandate(directDebitMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    case CreditCardMandate creditCardMandate ->
                            shell.execute(ServiceInvocation.create("Adding credit card ...", () -> paymentServices.createCreditCardMandate(creditCardMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    case PaypalMandate paypalMandate ->
                            shell.execute(ServiceInvocation.create("Adding PayPal account ...", () -> paymentServices.createPaypalMandate(paypalMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    case BitcoinMandate bitcoinMandate ->
                            shell.execute(ServiceInvocation.create("Adding Bitcoin account ...", () -> paymentServices.createBitcoinMandate(bitcoinMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    default -> {
                    }
                }
            });
        } else {
            dialog.setTitle("Edit - " + form.getTitle());
            form.setOnSubmit(jsonFormResult -> {
                dialog.cancel();
                form.save(mandate);

                switch (mandate) {
                    case DirectDebitMandate directDebitMandate ->
                            shell.execute(ServiceInvocation.create("Updating direct debit ...", () -> paymentServices.updateDirectDebitMandate(directDebitMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    case CreditCardMandate creditCardMandate ->
                            shell.execute(ServiceInvocation.create("Updating credit card ...", () -> paymentServices.updateCreditCardMandate(creditCardMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    case PaypalMandate paypalMandate ->
                            shell.execute(ServiceInvocation.create("Updating PayPal account ...", () -> paymentServices.updatePaypalMandate(paypalMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    case BitcoinMandate bitcoinMandate ->
                            shell.execute(ServiceInvocation.create("Updating Bitcoin account ...", () -> paymentServices.updateBitcoinMandate(bitcoinMandate).execute())
                                    .onSuccess(this::updatePaymentMethods));
                    default -> {
                    }
                }
            });
        }
        dialog.setContent(form);
        dialog.getStyleClass().add("template-form-dialog");
        dialog.setShowFooter(false);
        dialog.setUsingPadding(false);
        dialog.show();
    }

    /**
     * Picks the form by the mandate's runtime type and loads the mandate into it; any type other
     * than the four handled throws IllegalArgumentException, so the dialog works only for those.
     */
    private MandateFormView createFormView(PaymentMandate mandate) {
        if (mandate instanceof DirectDebitMandate) {
            DirectDebitMandateFormView form = shell.getInstance(DirectDebitMandateFormView.class);
            form.load((DirectDebitMandate) mandate);
            return form;
        }
        if (mandate instanceof CreditCardMandate) {
            CreditCardMandateFormView form = shell.getInstance(CreditCardMandateFormView.class);
            form.load((CreditCardMandate) mandate);
            return form;
        }
        if (mandate instanceof PaypalMandate) {
            PayPalMandateFormView form = shell.getInstance(PayPalMandateFormView.class);
            form.load((PaypalMandate) mandate);
            return form;
        }
        if (mandate instanceof BitcoinMandate) {
            BitcoinMandateFormView form = shell.getInstance(BitcoinMandateFormView.class);
            form.load((BitcoinMandate) mandate);
            return form;
        }
        throw new IllegalArgumentException("unknown mandate type: " + mandate.getClass().getName());
    }

    /**
     * Removes any mandate with the returned id, appends the returned one and selects the first
     * mandate sharing its name. Example: saving an edited mandate drops the old entry and appends
     * the new one at the end; if an older mandate has the same name, that one is selected instead.
     * The returned mandate must carry an id and a name, as both are dereferenced.
     */
    private void updatePaymentMethods(PaymentMandate mandate) {
        paymentMandates.removeIf(m -> mandate.getMandateId().equals(m.getMandateId()));
        paymentMandates.add(mandate);
        paymentMandates.stream()
                .filter(m -> m.getMandateName().equals(mandate.getMandateName()))
                .findFirst()
                .ifPresent(paymentMandate -> paymentMandatesListView.getSelectionModel().select(paymentMandate));
    }

    /**
     * Accepts OK or YES; a blank name creates nothing. The created group is published, so the
     * billing group listener adds and selects it.
     */
    @FXML
    private void onAddBillingGroup() {
        DialogPane.Dialog<String> dialog = shell.showTextInput("New Billing Group",
                "Enter the name of the new billing group:",
                "",
                false);
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                String name = dialog.getValue();
                if (StringUtils.isNotBlank(name)) {
                    CustomerLite customer = ((CustomerSession) getSession()).getModelObject();
                    BillingGroup billingGroup = new BillingGroup();
                    billingGroup.setName(name);
                    billingGroup.setCustomerId(customer.getId());
                    shell.execute(ServiceInvocation.create("Creating billing group ...",
                                    () -> billingServices.createBillingGroup(billingGroup).execute())
                            .onSuccess(updatedBillingGroup -> infoBus.created(updatedBillingGroup)));
                }
            }
        });
    }

    /**
     * Finds the loaded mandate a billing group refers to by mandate id, skipping mandates without
     * an id; returns null when the group points at a mandate not in the list.
     */
    private PaymentMandate lookupPaymentMandate(BillingGroupPaymentMandate billingGroupPaymentMandate) {
        return paymentMandates.stream().filter(mandate -> mandate.getMandateId() != null &&
                        mandate.getMandateId().equals(billingGroupPaymentMandate.getMandateId()))
                .findAny().orElse(null);
    }

    /**
     * Writes every note of the page to a text file chosen by the user, defaulting to
     * conversations.txt in the home folder. It iterates the page's own list, so the order is the
     * page's and deleted notes are included. Any exception, such as a note without a creation
     * time, is logged and whatever was written so far stays in the file.
     */
    @FXML
    private void onExportConversation() {
        File file = shell.showFileSaveDialog("Export Conversation History", new File(System.getProperty("user.home")), "conversations.txt");
        if (file != null) {
            try (FileWriter fileWriter = new FileWriter(file)) {
                CustomerLite customer = ((CustomerSession) getSession()).getCustomer();
                fileWriter.write("Conversation history for customer: " + customer.getFirstName() + " " + customer.getLastName() + ", ID #" + customer.getId());
                fileWriter.write(System.lineSeparator());
                fileWriter.write(System.lineSeparator());

                ProductsPage productsPage = ((CustomerSession) getSession()).getProductsPage();
                for (Conversation conversation : productsPage.getConversations()) {
                    fileWriter.write(conversation.getCreatedBy() + " wrote on " + DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(conversation.getCreatedAt()) + ":");
                    fileWriter.write(System.lineSeparator());
                    fileWriter.write(conversation.getMessage());
                    fileWriter.write(System.lineSeparator());
                    fileWriter.write(System.lineSeparator());
                    fileWriter.write("---------------------------------------------");
                    fileWriter.write(System.lineSeparator());
                    fileWriter.write(System.lineSeparator());
                }
            } catch (Exception ex) {
                LoggingDomain.VIEW.error("error while exporting conversation to a file", ex);
            }
        }
    }

    /**
     * Decides at test time, so a fresh instance reflects the toggle's current state. Only a
     * TERMINATED status can hide a contract; a null status always passes.
     */
    class ContractFilter implements Predicate<ServiceContract> {

        @Override
        public boolean test(ServiceContract contract) {
            if (contract.getContractStatus() != null && contract.getContractStatus().equals(ContractStatus.TERMINATED)) {
                return !hideTerminatedContractsButton.isSelected();
            }
            return true;
        }
    }

    /**
     * Row for one billing group: a progress view in the first column and the default mandate's
     * image in the second. Opening a row selects the group, which opens its drawer. The menu edits
     * through the same open handler, renames and removes; the rename and remove results are
     * published so the billing group listener updates the list.
     */
    class BillingGroupItemView extends AdvancedItemView<BillingGroup, Status> {

        public BillingGroupItemView() {
            setIcon(CrmIcon.MODULE_TEMPLATES);
            getStyleClass().add("billing-group-item-view");
            setShowFrame(true);

            PaymentMandateImageView mandateImageView = new PaymentMandateImageView();
            mandateImageView.setTheme(PaymentOptionView.Theme.DARK);
            mandateImageView.setFitWidth(60);
            mandateImageView.setPreserveRatio(true);

            BillingGroupProgressView progressView = shell.getInstance(BillingGroupProgressView.class);
            progressView.billingGroupProperty().bind(itemProperty());

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();

            GridPane gridPane = getGridPane();
            gridPane.getColumnConstraints().setAll(col1, col2);

            gridPane.add(progressView, 0, 0);
            gridPane.add(mandateImageView, 1, 0);

            setOnOpenItem(selectedBillingGroup::set);

            MenuItem editItem = new MenuItem("Edit...");
            editItem.setOnAction(evt -> getOnOpenItem().accept(getItem()));

            MenuItem renameItem = new MenuItem("Rename...");
            // The new name is written into the shown group before the request; the server's copy
            // then replaces it by id through the info bus.
            renameItem.setOnAction(evt -> {
                var dialog = shell.showTextInput("Rename Billing Group", getItem().getName(), false);
                dialog.onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        BillingGroup billingGroup = getItem();
                        billingGroup.setName(dialog.getValue());
                        shell.execute(ServiceInvocation.create("Renaming billing group ...", () -> billingServices.updateBillingGroup(billingGroup).execute())
                                .onSuccess(updatedBillingGroup -> infoBus.updated(updatedBillingGroup, billingGroup)));
                    }
                });
            });

            MenuItem deleteItem = new MenuItem("Remove...");
            // Removal asks for confirmation; only a successful reply publishes the group as
            // deleted, which removes it from the list.
            deleteItem.setOnAction(evt -> {
                shell.showConfirmation("Remove Billing Group", "Are you sure you want to remove this billing group?\nThe contracts covered by this group will be paid by the customer's\ndefault and fallback payment methods.").onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                        shell.execute(ServiceInvocation.create("Removing billing group ...", () -> billingServices.deleteBillingGroup(getItem().getId()).execute())
                                .onSuccess(message -> infoBus.deleted(getItem()))
                                .onAnyStatusCode((message, code) -> System.out.println("code: " + code.getStatusCode())));
                    }

                });
            });

            getMenuItems().setAll(editItem, renameItem, deleteItem);

            // Refreshes the row's texts and image when the item changes. The subtitle counts
            // contracts, for example "Pays for 3 contracts." Without a billing schedule the frame
            // reads "Unscheduled"; with a schedule but no schedule item or frequency it stays
            // empty.
            itemProperty().addListener((InvalidationListener) it -> {
                BillingGroup group = getItem();
                setTitle(group.getName());
                setSuperTitle("#" + group.getId());
                if (group.getContracts().isEmpty()) {
                    setSubtitle("Pays for no contracts.");
                } else {
                    setSubtitle("Pays for " + group.getContracts().size() + " contracts.");
                }
                setFrameTitle("");

                ContractBillingSchedule billingSchedule = group.getBillingSchedule();
                if (billingSchedule != null) {
                    ScheduleItem schedule = billingSchedule.getSchedule();
                    if (schedule != null) {
                        FrequencyType paymentFrequency = schedule.getFrequencyType();
                        if (paymentFrequency != null) {
                            switch (paymentFrequency) {
                                case NONE -> setFrameTitle("");
                                case DAILY -> setFrameTitle("Billed daily");
                                case WEEKLY -> setFrameTitle("Billed weekly");
                                case MONTHLY -> setFrameTitle("Billed monthly");
                                case QUARTERLY -> setFrameTitle("Billed quarterly");
                                case YEARLY -> setFrameTitle("Billed yearly");
                            }
                        }
                    }
                } else {
                    setFrameTitle("Unscheduled");
                }

                // Mandates are grouped by usage mode; only the first DEFAULT one is shown. When it
                // cannot be found among the loaded mandates, or there is none, a credit card image
                // is used as a placeholder.
                List<BillingGroupPaymentMandate> defaultMandates = getItem().getPaymentMandates().get(MandateUsageMode.DEFAULT);
                if (defaultMandates != null && !defaultMandates.isEmpty()) {
                    PaymentMandate paymentMandate = lookupPaymentMandate(defaultMandates.getFirst());
                    mandateImageView.setPaymentMandate(paymentMandate);
                    if (paymentMandate == null) {
                        mandateImageView.setOption(PaymentOptionView.Option.CREDIT_CARD);
                    }
                } else {
                    mandateImageView.setPaymentMandate(null);
                    mandateImageView.setOption(PaymentOptionView.Option.CREDIT_CARD);
                }
            });
        }
    }

    /**
     * Row for one payment mandate, showing status, name and a type-specific subtitle and
     * reference, with the method's image on the right. Opening it selects the mandate, which opens
     * its drawer. The menu is not fixed: its options are fetched from the server each time it
     * opens.
     */
    class PaymentMandateItemView extends AdvancedItemView<PaymentMandate, MandateStatus> {

        public PaymentMandateItemView() {
            PaymentMandateImageView mandateImageView = new PaymentMandateImageView();
            mandateImageView.setTheme(PaymentOptionView.Theme.DARK);
            mandateImageView.setFitWidth(PAYMENT_METHOD_IMAGE_SIZE);
            mandateImageView.setPreserveRatio(true);
            getGridPane().add(mandateImageView, 0, 0);
            GridPane.setHgrow(mandateImageView, Priority.ALWAYS);
            GridPane.setHalignment(mandateImageView, HPos.RIGHT);
            setIcon(MaterialDesign.MDI_FILE_OUTLINE);
            setOnOpenItem(ProductsAndServicesController.this.selectedPaymentMandate::set);

            itemProperty().addListener((InvalidationListener) it -> {
                PaymentMandate mandate = getItem();
                setStatus(mandate.getMandateStatus());
                setTitle(mandate.getMandateName());
                // The super title shows the mandate's own reference: card number, account number,
                // email or address for the four known types; other types leave subtitle and super
                // title unchanged.
                switch (mandate) {
                    case CreditCardMandate creditCardMandate -> {
                        setSubtitle("Credit Card");
                        setSuperTitle("#" + creditCardMandate.getCardNumber());
                    }
                    case DirectDebitMandate directDebitMandate -> {
                        setSubtitle("Bank Account / Direct Debit");
                        setSuperTitle("#" + directDebitMandate.getAccountNumber());
                    }
                    case PaypalMandate paypalMandate -> {
                        setSubtitle("Paypal Account");
                        setSuperTitle("#" + paypalMandate.getEmail());
                    }
                    case BitcoinMandate bitcoinMandate -> {
                        setSubtitle("Bitcoin");
                        setSuperTitle("#" + bitcoinMandate.getBtcAddress());
                    }
                    default -> {
                    }
                }

                mandateImageView.setPaymentMandate(mandate);
            });

            setShowMenuButtonWhenEmpty(true);

            MenuItem busyItem = new MenuItem("Loading options ...");
            ProgressIndicator progressIndicator = new ProgressIndicator();
            progressIndicator.setPrefSize(16, 16);
            busyItem.setGraphic(progressIndicator);
            busyItem.setDisable(true);

            // The menu is disabled for cancelled, archived, deleted, deleting, inactive and frozen
            // mandates; any other status, or none, leaves it enabled.
            getMenuButton().disableProperty()
                    .bind(Bindings.createBooleanBinding(() -> {
                        MandateStatus status = getStatus();
                        if (status != null) {
                            return switch (status) {
                                case CANCELLED, ARCHIVE, DELETED, DELETING, INACTIVE, FROZEN -> true;
                                default -> false;
                            };
                        } else {
                            return false;
                        }
                    }, statusProperty()));

            // Each opening replaces the items with a disabled loading entry, then asks the server
            // for the operations allowed for this mandate type; the remover drops the loading
            // entry once the answer arrives. A mandate of another type keeps only the loading
            // entry.
            getMenuButton().setOnShowing(evt -> {
                getMenuItems().setAll(busyItem);

                PaymentMandate item = getItem();
                Runnable remover = () -> getMenuItems().remove(busyItem);

                if (item instanceof DirectDebitMandate mandate) {
                    loadOperations(() -> paymentServices.getDirectDebitMandateAllowedOperations(mandate.getId()).execute(),
                            operation -> executeOperation(mandate, operation),
                            remover);
                }
                else if (item instanceof CreditCardMandate creditCardMandate) {
                    loadOperations(() -> paymentServices.getCreditCardMandateAllowedOperations(
                                    creditCardMandate.getId()).execute(),
                            operation -> executeOperation(creditCardMandate, operation),
                            remover);
                }
                else if (item instanceof PaypalMandate paypalMandate) {
                    loadOperations(() -> paymentServices.getPaypalMandateAllowedOperations(
                                    paypalMandate.getId()).execute(),
                            operation -> executeOperation(paypalMandate, operation),
                            remover);
                }
                else if (item instanceof BitcoinMandate bitcoinMandate) {
                    loadOperations(() -> paymentServices.getBitcoinMandateAllowedOperations(
                                    bitcoinMandate.getId()).execute(),
                            operation -> executeOperation(bitcoinMandate, operation),
                            remover);
                }
            });
        }

        /**
         * The four overloads are chosen at compile time from the pattern variable's type, each
         * calling that type's operation endpoint; the returned mandate replaces the old one by id.
         */
        private void executeOperation(DirectDebitMandate mandate, String operation) {
            shell.execute(ServiceInvocation.create("Executing direct debit operation ...",
                            () -> paymentServices.executeDirectDebitMandateOperation(mandate.getId(), operation).execute())
                    .onSuccess(this::replaceWithUpdatedMandate));
        }

        private void executeOperation(CreditCardMandate mandate, String operation) {
            shell.execute(ServiceInvocation.create("Executing credit card operation ...",
                            () -> paymentServices.executeCreditCardMandateOperation(mandate.getId(), operation).execute())
                    .onSuccess(this::replaceWithUpdatedMandate));
        }

        private void executeOperation(PaypalMandate mandate, String operation) {
            shell.execute(ServiceInvocation.create("Executing PayPal account operation ...",
                            () -> paymentServices.executePaypalMandateOperation(mandate.getId(), operation).execute())
                    .onSuccess(this::replaceWithUpdatedMandate));
        }

        private void executeOperation(BitcoinMandate mandate, String operation) {
            shell.execute(ServiceInvocation.create("Executing Bitcoin account operation ...",
                            () -> paymentServices.executeBitcoinMandateOperation(mandate.getId(), operation).execute())
                    .onSuccess(this::replaceWithUpdatedMandate));
        }

        /**
         * Runs the supplied request and, on success, removes the loading entry before adding
         * options. A null list leaves the menu empty; an empty list shows a warning. Each
         * operation name becomes a title-cased item. "Edit", in any case, opens the edit dialog on
         * a later FX pulse; every other operation asks for confirmation before running.
         */
        private void loadOperations(
                ServiceInvocation.ServiceSupplier<List<String>> operationsSupplier,
                Consumer<String> eventHandlerSupplier, Runnable onSuccess) {
            shell.execute(ServiceInvocation.create("Loading allowed operations ...",
                            operationsSupplier)
                    .onSuccess(operations -> {
                        onSuccess.run();

                        if (operations != null) {
                            if (operations.isEmpty()) {
                                shell.showWarning("Warning", "The server returned no options for this payment mandate.");
                            } else {
                                operations.forEach(op -> {
                                    MenuItem menuItem = new MenuItem(EnumUtil.formatEnumNameAsTitleCase(op));
                                    if (StringUtils.equalsIgnoreCase(op, "Edit")) {
                                        menuItem.setOnAction(e -> Platform.runLater(() -> openPaymentDialog(getItem(), false)));
                                    } else {
                                        menuItem.setOnAction(evt -> shell.confirm("Are you sure you want to run the operation '" + op + "'?", () -> eventHandlerSupplier.accept(op)));
                                    }
                                    getMenuItems().add(menuItem);
                                });
                            }
                        }
                    }));
        }

        /**
         * Replaces the mandate with the same id in the ProductsPage list; the controller's mandate
         * list is bound to it, so the mandate rows and billing group rows refresh.
         */
        private void replaceWithUpdatedMandate(PaymentMandate updatedMandate) {
            ListUtils.replaceIf(((CustomerSession) getSession()).getProductsPage().getPaymentMandates(), m -> m.getMandateId().equals(updatedMandate.getMandateId()), updatedMandate);
        }
    }
}
