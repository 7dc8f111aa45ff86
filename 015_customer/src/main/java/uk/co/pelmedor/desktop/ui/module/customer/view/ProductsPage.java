/*
 * Holds the observable state behind a customer's products view and fills it from remote services
 * for one customer at a time. loadData starts nine separate loads. Each one wraps a service call
 * in a retrofitfx ServiceInvocation and hands it to the inherited execute. Their callbacks write
 * the results into list properties and move a matching loading-status property from INIT through
 * LOADING to SUCCESS or ERROR. A shared listener merges four typed contract lists into
 * allContracts, and each contract load also re-points the selected contract at the newly fetched
 * object. The public property accessors expose all of this state for binding.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import static com.dlsc.retrofitfx.HttpStatusCode.INTERNAL_SERVER_ERROR;
import static com.dlsc.retrofitfx.ServiceInvocation.create;
import static uk.co.pelmedor.desktop.shell.util.LoggingDomain.VIEW;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.conversation.service.client.ConversationServices;
import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.customer.importer.model.ImportSummary;
import uk.co.pelmedor.crm.event.management.model.Conversation;
import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane.LoadingStatus;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * A SessionPage whose page value is a CustomerLite; that customer is the argument loadData
 * receives.
 */
public class ProductsPage extends SessionPage<CustomerLite> {

    /**
     * The service clients are field-injected, so they are still null while the constructor runs.
     * They are only read when a loader is called or when its request lambda is evaluated.
     */
    @Inject
    private UserServices userServices;

    @Inject
    private PaymentServices paymentServices;

    @Inject
    private AuditTrailServices auditTrailServices;

    @Inject
    private BillingServices billingServices;

    @Inject
    private CustomerImportFacadeServices customerImportFacadeServices;

    @Inject
    private ConversationServices conversationServices;

    /**
     * Wires up the contract aggregation. Instance field initialisers run before this body even
     * though the fields are declared below it, so the four source lists and allContracts already
     * exist when the listener is attached.
     */
    public ProductsPage() {
        super("Profile");
        setIcon(CrmIcon.ELECTRICITY);

        // Rebuilds allContracts from scratch on every change to any source list, always in the
        // order electricity, gas, device, subscription. For example, two electricity contracts and
        // one gas contract give [e1, e2, g1]. Clearing first stops a reload from adding
        // duplicates, but each rebuild fires two change events on allContracts: one for the clear
        // and one for the addAll.
        InvalidationListener l = (it -> {
            allContracts.clear();
            allContracts.addAll(electricitySupplyContracts);
            allContracts.addAll(gasSupplyContracts);
            allContracts.addAll(deviceContracts);
            allContracts.addAll(subscriptionContracts);
        });

        // The listener sits on the list properties, so it fires both for content edits such as
        // setAll or clear and for whole-list replacement through the setters.
        electricitySupplyContracts.addListener(l);
        gasSupplyContracts.addListener(l);
        deviceContracts.addListener(l);
        subscriptionContracts.addListener(l);
    }

    /**
     * Page index for the electricity contract listing. It starts at 0, and only its accessors
     * touch it in this class.
     */
    private final IntegerProperty electricityPaginationIndex = new SimpleIntegerProperty(this, "electricityPaginationIndex");

    public int getElectricityPaginationIndex() {
        return electricityPaginationIndex.get();
    }

    public IntegerProperty electricityPaginationIndexProperty() {
        return electricityPaginationIndex;
    }

    public void setElectricityPaginationIndex(int electricityPaginationIndex) {
        this.electricityPaginationIndex.set(electricityPaginationIndex);
    }

    /**
     * Gas counterpart of the electricity page index. It starts at 0 and is not read anywhere else
     * in this class.
     */
    private final IntegerProperty gasPaginationIndex = new SimpleIntegerProperty(this, "gasPaginationIndex");

    public int getGasPaginationIndex() {
        return gasPaginationIndex.get();
    }

    public IntegerProperty gasPaginationIndexProperty() {
        return gasPaginationIndex;
    }

    public void setGasPaginationIndex(int gasPaginationIndex) {
        this.gasPaginationIndex.set(gasPaginationIndex);
    }


    /**
     * Free text that starts as null; apart from its accessors, nothing in this class reads or
     * writes it.
     */
    private final StringProperty customerInteractionText = new SimpleStringProperty(
            this,
            "customerInteractionText");

    public String getCustomerInteractionText() {
        return customerInteractionText.get();
    }

    public StringProperty customerInteractionTextProperty() {
        return customerInteractionText;
    }

    public void setCustomerInteractionText(String customerInteractionText) {
        this.customerInteractionText.set(customerInteractionText);
    }


    /**
     * Billing groups for the current customer, replaced wholesale by loadBillingGroups. The setter
     * swaps the backing list, so a list reference taken earlier through the getter goes stale;
     * binding to billingGroupsProperty avoids that.
     */
    private final ListProperty<BillingGroup> billingGroups = new SimpleListProperty<>(
            FXCollections.observableArrayList());

    public ObservableList<BillingGroup> getBillingGroups() {
        return billingGroups.get();
    }

    public ListProperty<BillingGroup> billingGroupsProperty() {
        return billingGroups;
    }

    public void setBillingGroups(ObservableList<BillingGroup> billingGroups) {
        this.billingGroups.set(billingGroups);
    }

    /**
     * Tracks the last billing-group request. INIT means no request has started for this page yet.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> billingGroupsLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public LoadingPane.LoadingStatus getBillingGroupsLoadingStatus() {
        return billingGroupsLoadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> billingGroupsLoadingStatusProperty() {
        return billingGroupsLoadingStatus;
    }

    public void setBillingGroupsLoadingStatus(LoadingPane.LoadingStatus billingGroupsLoadingStatus) {
        this.billingGroupsLoadingStatus.set(billingGroupsLoadingStatus);
    }

    /**
     * Flattened payment mandates of every kind. loadPaymentMandates writes them with a single
     * setAll.
     */
    private final ListProperty<PaymentMandate> paymentMandates = new SimpleListProperty<>(
            FXCollections.observableArrayList());

    public ObservableList<PaymentMandate> getPaymentMandates() {
        return paymentMandates.get();
    }

    public ListProperty<PaymentMandate> paymentMandatesProperty() {
        return paymentMandates;
    }

    public void setPaymentMandates(ObservableList<PaymentMandate> paymentMandates) {
        this.paymentMandates.set(paymentMandates);
    }

    /**
     * Status of the payment-mandate load. It follows the same INIT, LOADING, SUCCESS or ERROR path
     * as the other statuses.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> paymentMandatesLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public LoadingPane.LoadingStatus getPaymentMandatesLoadingStatus() {
        return paymentMandatesLoadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> paymentMandatesLoadingStatusProperty() {
        return paymentMandatesLoadingStatus;
    }

    public void setPaymentMandatesLoadingStatus(LoadingPane.LoadingStatus paymentMandatesLoadingStatus) {
        this.paymentMandatesLoadingStatus.set(paymentMandatesLoadingStatus);
    }

    /**
     * Derived list whose content the constructor's listener owns. The listener overwrites it
     * whenever a source list changes, so a direct edit here lasts only until the next rebuild.
     */
    private final ListProperty<ServiceContract> allContracts = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ListProperty<ServiceContract> allContractsProperty() {
        return allContracts;
    }

    public ObservableList<ServiceContract> getAllContracts() {
        return allContracts.get();
    }

    public void setAllContracts(ObservableList<ServiceContract> allContracts) {
        this.allContracts.set(allContracts);
    }

    /**
     * Electricity contracts for the current customer, fed by loadElectricityContracts. Any change
     * here triggers the allContracts rebuild.
     */
    private final ListProperty<ElectricitySupplyContract> electricitySupplyContracts = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ListProperty<ElectricitySupplyContract> electricitySupplyContractsProperty() {
        return electricitySupplyContracts;
    }

    public ObservableList<ElectricitySupplyContract> getElectricitySupplyContracts() {
        return electricitySupplyContracts.get();
    }

    public void setElectricitySupplyContracts(ObservableList<ElectricitySupplyContract> electricitySupplyContracts) {
        this.electricitySupplyContracts.set(electricitySupplyContracts);
    }

    /**
     * Gas contracts, fed by loadGasContracts. They are merged into allContracts after the
     * electricity contracts.
     */
    private final ListProperty<GasSupplyContract> gasSupplyContracts = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ListProperty<GasSupplyContract> gasSupplyContractsProperty() {
        return gasSupplyContracts;
    }

    public ObservableList<GasSupplyContract> getGasSupplyContracts() {
        return gasSupplyContracts.get();
    }

    public void setGasSupplyContracts(ObservableList<GasSupplyContract> gasSupplyContracts) {
        this.gasSupplyContracts.set(gasSupplyContracts);
    }

    /**
     * Device contracts, fed by loadDeviceContracts. They are placed third in allContracts.
     */
    private final ListProperty<DeviceContract> deviceContracts = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ListProperty<DeviceContract> deviceContractsProperty() {
        return deviceContracts;
    }

    public ObservableList<DeviceContract> getDeviceContracts() {
        return deviceContracts.get();
    }

    public void setDeviceContracts(ObservableList<DeviceContract> deviceContracts) {
        this.deviceContracts.set(deviceContracts);
    }

    /**
     * Unlike the other lists, import summaries have no loading-status property. On failure they
     * are simply emptied.
     */
    private final ListProperty<ImportSummary> importSummaries = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ObservableList<ImportSummary> getImportSummaries() {
        return importSummaries.get();
    }

    public ListProperty<ImportSummary> importSummariesProperty() {
        return importSummaries;
    }

    public void setImportSummaries(ObservableList<ImportSummary> importSummaries) {
        this.importSummaries.set(importSummaries);
    }

    /**
     * Subscription contracts, fed by loadSubscriptionContracts. They always come last in
     * allContracts.
     */
    private final ListProperty<SubscriptionContract> subscriptionContracts = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ListProperty<SubscriptionContract> subscriptionContractsProperty() {
        return subscriptionContracts;
    }

    public ObservableList<SubscriptionContract> getSubscriptionContracts() {
        return subscriptionContracts.get();
    }

    public void setSubscriptionContracts(ObservableList<SubscriptionContract> subscriptionContracts) {
        this.subscriptionContracts.set(subscriptionContracts);
    }

    /**
     * Filled only when a conversation service was injected; otherwise it keeps whatever it already
     * held.
     */
    private final ListProperty<Conversation> conversations = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ListProperty<Conversation> conversationsProperty() {
        return conversations;
    }

    public ObservableList<Conversation> getConversations() {
        return conversations.get();
    }

    public void setConversations(ObservableList<Conversation> conversations) {
        this.conversations.set(conversations);
    }

    /**
     * History entries from the audit trail service. They change only when an audit service is
     * injected.
     */
    private final ListProperty<EntityStatusUpdate> entityStatusUpdates = new SimpleListProperty<>(
            FXCollections.observableArrayList()
    );

    public ObservableList<EntityStatusUpdate> getEntityStatusUpdates() {
        return entityStatusUpdates.get();
    }

    public void setEntityStatusUpdates(ObservableList<EntityStatusUpdate> entityStatusUpdates) {
        this.entityStatusUpdates.set(entityStatusUpdates);
    }

    public ListProperty<EntityStatusUpdate> entityStatusUpdatesProperty() {
        return entityStatusUpdates;
    }

    /**
     * Each contract status below starts at INIT and changes only through its loader's callbacks or
     * its public setter.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> electricityContractsLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public ObjectProperty<LoadingPane.LoadingStatus> electricityContractsLoadingStatusProperty() {
        return electricityContractsLoadingStatus;
    }

    public void setElectricityContractsLoadingStatus(LoadingPane.LoadingStatus status) {
        this.electricityContractsLoadingStatus.set(status);
    }

    public LoadingPane.LoadingStatus getElectricityContractsLoadingStatus() {
        return electricityContractsLoadingStatus.get();
    }

    /**
     * Gas status, driven by loadGasContracts in the same way as the electricity status.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> gasContractsLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public ObjectProperty<LoadingPane.LoadingStatus> gasContractsLoadingStatusProperty() {
        return gasContractsLoadingStatus;
    }

    public void setGasContractsLoadingStatus(LoadingPane.LoadingStatus status) {
        this.gasContractsLoadingStatus.set(status);
    }

    public LoadingPane.LoadingStatus getGasContractsLoadingStatus() {
        return gasContractsLoadingStatus.get();
    }

    /**
     * Device status, driven by loadDeviceContracts.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> deviceContractsLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public ObjectProperty<LoadingPane.LoadingStatus> deviceContractsLoadingStatusProperty() {
        return deviceContractsLoadingStatus;
    }

    public void setDeviceContractsLoadingStatus(LoadingPane.LoadingStatus status) {
        this.deviceContractsLoadingStatus.set(status);
    }

    public LoadingPane.LoadingStatus getDeviceContractsLoadingStatus() {
        return deviceContractsLoadingStatus.get();
    }

    /**
     * Subscription status, driven by loadSubscriptionContracts.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> subscriptionContractsLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public ObjectProperty<LoadingPane.LoadingStatus> subscriptionContractsLoadingStatusProperty() {
        return subscriptionContractsLoadingStatus;
    }

    public void setSubscriptionContractsLoadingStatus(LoadingPane.LoadingStatus status) {
        this.subscriptionContractsLoadingStatus.set(status);
    }

    public LoadingPane.LoadingStatus getSubscriptionContractsLoadingStatus() {
        return subscriptionContractsLoadingStatus.get();
    }

    /**
     * Stays at INIT when no conversation service is injected, because loadConversation then sends
     * no request.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> conversationLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public ObjectProperty<LoadingPane.LoadingStatus> conversationLoadingStatusProperty() {
        return conversationLoadingStatus;
    }

    public void setConversationLoadingStatus(LoadingPane.LoadingStatus status) {
        this.conversationLoadingStatus.set(status);
    }

    public LoadingPane.LoadingStatus getConversationLoadingStatus() {
        return conversationLoadingStatus.get();
    }

    /**
     * Stays at INIT when no audit service is injected, because loadCustomerAccountHistory then
     * sends no request.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> auditLoadingStatus = new SimpleObjectProperty<>(
            LoadingStatus.INIT
    );

    public ObjectProperty<LoadingPane.LoadingStatus> auditLoadingStatusProperty() {
        return auditLoadingStatus;
    }

    public void setAuditLoadingStatus(LoadingPane.LoadingStatus status) {
        this.auditLoadingStatus.set(status);
    }

    public LoadingPane.LoadingStatus getAuditLoadingStatus() {
        return auditLoadingStatus.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData(CustomerLite customer) {
        // Starts every load for the given customer. Each load touches only its own list and
        // status, except that the four contract loads share allContracts and the selected
        // contract. The listener fixes the order of allContracts regardless of which load finishes
        // first.
        loadElectricityContracts(customer);
        loadGasContracts(customer);
        loadDeviceContracts(customer);
        loadSubscriptionContracts(customer);
        loadCustomerAccountHistory(customer);
        loadConversation(customer);
        loadPaymentMandates(customer);
        loadBillingGroups(customer);
        loadImportSummaries(customer);
    }

    /**
     * Pattern shared by the contract loaders. onStart marks LOADING. On success the list is
     * replaced, the status is set to SUCCESS and the selection is refreshed. onFailure marks ERROR
     * and empties the list. A 500 status code or an exception only marks ERROR and leaves the
     * previous list in place.
     */
    private void loadElectricityContracts(CustomerLite customer) {
        execute(
                create("Loading electricity contracts ...",
                        () -> userServices.getCustomerElectricityContracts(customer.getId()).execute())
                        .onStart(title -> setElectricityContractsLoadingStatus(LoadingStatus.LOADING))
                        .onSuccess(contracts -> {
                            // setAll replaces the content in a single change, so the allContracts
                            // listener runs once for this step.
                            electricitySupplyContracts.setAll(contracts);
                            setElectricityContractsLoadingStatus(LoadingStatus.SUCCESS);
                            // Runs after setAll, so the selection switches to the fresh instance
                            // of the same contract if one came back in this result.
                            maybeUpdateSelectedContract(contracts);
                        })
                        .onFailure((name, error) -> {
                            // The status is set before clearing, so listeners on the status still
                            // see the old contracts at that moment.
                            setElectricityContractsLoadingStatus(LoadingStatus.ERROR);
                            // Clearing also removes these contracts from allContracts through the
                            // listener.
                            electricitySupplyContracts.clear();
                        })
                        .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) ->
                                setElectricityContractsLoadingStatus(LoadingStatus.ERROR))
                        .onException((title, exception) -> setElectricityContractsLoadingStatus(LoadingStatus.ERROR))
        );
    }

    /**
     * Same flow as the electricity loader, but it writes to the gas list and the gas status.
     */
    private void loadGasContracts(CustomerLite customer) {
        execute(
                create("Loading gas contracts ...", () -> userServices.getCustomerGasContracts(customer.getId()).execute())
                .onStart(title -> setGasContractsLoadingStatus(LoadingStatus.LOADING))
                .onSuccess(contracts -> {
                    // This also rebuilds allContracts, with the new gas contracts placed after
                    // whatever electricity contracts are currently held.
                    gasSupplyContracts.setAll(contracts);
                    setGasContractsLoadingStatus(LoadingStatus.SUCCESS);
                    maybeUpdateSelectedContract(contracts);
                })
                .onFailure((name, error) -> {
                    setGasContractsLoadingStatus(LoadingStatus.ERROR);
                    gasSupplyContracts.clear();
                })
                .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) ->
                        setGasContractsLoadingStatus(LoadingStatus.ERROR))
                .onException((title, exception) -> setGasContractsLoadingStatus(LoadingStatus.ERROR))
        );
    }


    /**
     * Same flow as the electricity loader, with the device endpoint. Its results feed
     * deviceContracts and may update the selection.
     */
    private void loadDeviceContracts(CustomerLite customer) {
        execute(
                create("Loading device contracts ...",
                        () -> userServices.getCustomerDevices(customer.getId()).execute())
                        .onStart(title -> setDeviceContractsLoadingStatus(LoadingStatus.LOADING))
                        .onSuccess(contracts -> {
                            deviceContracts.setAll(contracts);
                            setDeviceContractsLoadingStatus(LoadingStatus.SUCCESS);
                            maybeUpdateSelectedContract(contracts);
                        })
                        .onFailure((name, error) -> {
                            setDeviceContractsLoadingStatus(LoadingStatus.ERROR);
                            deviceContracts.clear();
                        })
                        .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) ->
                                setDeviceContractsLoadingStatus(LoadingStatus.ERROR))
                        .onException((title, exception) -> setDeviceContractsLoadingStatus(LoadingStatus.ERROR))
        );
    }

    /**
     * Same flow for subscriptions, with start, success, failure and exception callbacks.
     */
    private void loadSubscriptionContracts(CustomerLite customer) {
        execute(
                create("Loading subscription contracts ...",
                        () -> userServices.getCustomerSubscriptions(customer.getId()).execute())
                        .onStart(title -> setSubscriptionContractsLoadingStatus(LoadingStatus.LOADING))
                        .onSuccess(contracts -> {
                            subscriptionContracts.setAll(contracts);
                            setSubscriptionContractsLoadingStatus(LoadingStatus.SUCCESS);
                            maybeUpdateSelectedContract(contracts);
                        })
                        .onFailure((name, error) -> {
                            setSubscriptionContractsLoadingStatus(LoadingStatus.ERROR);
                            subscriptionContracts.clear();
                        })
                        .onException((title, exception) -> setSubscriptionContractsLoadingStatus(LoadingStatus.ERROR))
        );
    }

    /**
     * Loads the customer's audit history into entityStatusUpdates. It does not touch the selected
     * contract.
     */
    private void loadCustomerAccountHistory(CustomerLite customer) {
        // With no audit service injected, the whole load is skipped: no request, no status change,
        // and the list keeps its current content.
        if (auditTrailServices != null) {
            execute(
                    create("Loading customer account history ...",
                            () -> auditTrailServices.getCustomerAccountHistory(customer.getId()).execute())
                            .onStart(title -> setAuditLoadingStatus(LoadingStatus.LOADING))
                            .onSuccess(updates -> {
                                entityStatusUpdates.setAll(updates);
                                setAuditLoadingStatus(LoadingStatus.SUCCESS);
                            })
                            .onFailure((title, message) -> {
                                setAuditLoadingStatus(LoadingStatus.ERROR);
                                entityStatusUpdates.clear();
                            })
                            .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) ->
                                    setAuditLoadingStatus(LoadingStatus.ERROR))
                            .onException((title, exception) -> setAuditLoadingStatus(LoadingStatus.ERROR))
            );
        }
    }

    /**
     * Loads the customer's conversations into the conversations list, using the same callback
     * pattern.
     */
    private void loadConversation(CustomerLite customer) {
        // Same guard as the audit loader: without a conversation service, nothing is requested or
        // changed.
        if (conversationServices != null) {
            execute(
                    create("Loading conversation ...",
                            () -> conversationServices.getCustomerConversations(customer.getId()).execute())
                            .onStart(title -> setConversationLoadingStatus(LoadingStatus.LOADING))
                            .onSuccess(conversationList -> {
                                conversations.setAll(conversationList);
                                setConversationLoadingStatus(LoadingStatus.SUCCESS);
                            })
                            .onFailure((title, message) -> {
                                // Here the list is cleared before ERROR is set, so listeners on
                                // the status already see an empty list.
                                conversations.clear();
                                setConversationLoadingStatus(LoadingStatus.ERROR);
                            })
                            .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) ->
                                    setConversationLoadingStatus(LoadingStatus.ERROR))
                            .onException((title, exception) -> setConversationLoadingStatus(LoadingStatus.ERROR))
            );
        }
    }

    /**
     * Payment mandates arrive grouped by kind and are flattened into one list.
     */
    private void loadPaymentMandates(CustomerLite customer) {
        execute(
                create("Loading payment mandates ...",
                        () -> paymentServices.getPaymentMandatesByCustomerId(customer.getId()).execute())
                        .onStart(title -> setPaymentMandatesLoadingStatus(LoadingStatus.LOADING))
                        .onSuccess(mandates -> {
                            // Collected in a separate list so that paymentMandates receives one
                            // setAll change. For example, two direct-debit mandates and one
                            // credit-card mandate, with the other two groups empty, give [dd1,
                            // dd2, cc1]. Each getter has to return a collection because addAll is
                            // called on it directly.
                            List<PaymentMandate> methods = new ArrayList<>();
                            methods.addAll(mandates.getDirectDebitMandates());
                            methods.addAll(mandates.getCreditCardMandates());
                            methods.addAll(mandates.getPaypalMandates());
                            methods.addAll(mandates.getBitcoinMandates());
                            // Replaces the previous mandates entirely; mandates from an earlier
                            // customer do not survive this call.
                            paymentMandates.setAll(methods);
                            setPaymentMandatesLoadingStatus(LoadingStatus.SUCCESS);
                        })
                        .onFailure((title, error) -> {
                            paymentMandates.clear();
                            setPaymentMandatesLoadingStatus(LoadingStatus.ERROR);
                        })
                        .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) ->
                                setPaymentMandatesLoadingStatus(LoadingStatus.ERROR))
                        .onException((title, exception) -> setPaymentMandatesLoadingStatus(LoadingStatus.ERROR))
        );
    }

    /**
     * Public, so it can also be called on its own to refresh billing groups after loadData. It
     * uses the same callback pattern as the other loaders.
     */
    public void loadBillingGroups(CustomerLite customer) {
        execute(
                create("Loading billing groups ...", () -> billingServices.getBillingGroups(customer.getId()).execute())
                        .onStart(title -> setBillingGroupsLoadingStatus(LoadingStatus.LOADING))
                        .onSuccess(groups -> {
                            // The selected billing group is not re-matched against this new list,
                            // unlike the selected contract.
                            billingGroups.setAll(groups);
                            setBillingGroupsLoadingStatus(LoadingStatus.SUCCESS);
                        })
                        .onFailure((title, error) -> {
                            billingGroups.clear();
                            setBillingGroupsLoadingStatus(LoadingStatus.ERROR);
                        })
                        .onStatusCode(INTERNAL_SERVER_ERROR, (title, msg) -> setBillingGroupsLoadingStatus(LoadingStatus.ERROR))
                        .onException((title, exception) -> setBillingGroupsLoadingStatus(LoadingStatus.ERROR))
        );
    }

    /**
     * Also public. It registers no start, status-code or exception handler, so only success and
     * failure change anything, and there is no status to show progress.
     */
    public void loadImportSummaries(CustomerLite customer) {
        execute(
                create("Loading import summaries ...",
                        () -> customerImportFacadeServices.listImportersForCustomer(customer.getId()).execute()
                ).onSuccess(importSummaries::setAll).onFailure((title, error) -> importSummaries.clear())
        );
    }

    /**
     * Keeps the selection pointing at current data after a reload. Only the first contract with
     * the same runtime class and an equal id replaces it, so an electricity contract and a gas
     * contract that both have id 7 never match each other. With no selection, or no match, the
     * selection is left unchanged.
     */
    private void maybeUpdateSelectedContract(List<? extends ServiceContract> contracts) {
        // Read when the callback runs, so it reflects whatever was selected at the moment this
        // load finished.
        ServiceContract serviceContract = getSelectedContract();
        if (serviceContract != null) {
            for (ServiceContract contract : contracts) {
                // The class comparison is exact, so an instance of a subclass does not count as
                // the same contract. The selected contract's getId() must be non-null here because
                // equals is called on it.
                if ((serviceContract.getClass() == contract.getClass())
                        && serviceContract.getId().equals(contract.getId())) {
                    // Swaps in the freshly loaded object, so anything bound to the selection sees
                    // the new instance.
                    setSelectedContract(contract);
                    VIEW.debug("updated selected service contract");
                    // Stops at the first match; later entries with the same class and id are
                    // ignored.
                    break;
                }
            }
        }
    }

    /**
     * Current contract selection, null when nothing is selected. It is set from outside and
     * refreshed by maybeUpdateSelectedContract after each contract load.
     */
    private final ObjectProperty<ServiceContract> selectedContract = new SimpleObjectProperty<>(this, "selectedContract");

    public ServiceContract getSelectedContract() {
        return selectedContract.get();
    }

    public ObjectProperty<ServiceContract> selectedContractProperty() {
        return selectedContract;
    }

    public void setSelectedContract(ServiceContract contract) {
        selectedContract.set(contract);
    }

    /**
     * Selected billing group, null until set. No loader in this class changes it, so a
     * billing-group reload leaves it holding the object it had before.
     */
    private final ObjectProperty<BillingGroup> selectedBillingGroup = new SimpleObjectProperty<>(this, "selectedBillingGroup");

    public BillingGroup getSelectedBillingGroup() {
        return selectedBillingGroup.get();
    }

    public ObjectProperty<BillingGroup> selectedBillingGroupProperty() {
        return selectedBillingGroup;
    }

    public void setSelectedBillingGroup(BillingGroup selectedBillingGroup) {
        this.selectedBillingGroup.set(selectedBillingGroup);
    }


}
