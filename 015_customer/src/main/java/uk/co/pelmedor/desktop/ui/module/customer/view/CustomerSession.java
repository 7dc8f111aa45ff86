/*
 * Holds the state and screens for one customer opened in the desktop shell: the customer record,
 * sidebar data (contacts, special requirements, address, map image, custom fields), loading
 * statuses and lists for history, billing schedules and registration updates. A session comes from
 * of(), which sets the customer and starts loadSidebarData(); each load runs through shell.execute
 * and writes its result and a LoadingStatus into observable properties that the views bind to.
 * createUI builds a responsive pane for each of the four pages on first request and attaches a
 * shared overview view and sidebar. Listeners set in the constructor send the user back to the
 * products page when another page is hidden, and refresh the map when the address changes.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import com.airhacks.afterburner.views.FXMLView;
import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.MapProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.image.Image;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.event.management.model.RegistrationStatusUpdate;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.templates.model.schema.Template;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.Contacts;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.crmshell.view.PropertyItem;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.customer.model.SpecialRequirement;
import uk.co.pelmedor.desktop.ui.module.customer.util.CustomerUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.BillingView;
import uk.co.pelmedor.desktop.ui.module.customer.view.debt.DebtView;
import uk.co.pelmedor.desktop.ui.module.customer.view.events.EventsView;
import uk.co.pelmedor.desktop.ui.module.customer.view.overview.CustomerOverviewView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ProductsAndServicesView;

/**
 * Session typed on CustomerLite; the model object is the customer, and the four pages below are
 * the only ones whose UI this class builds itself.
 */
public final class CustomerSession extends Session<CustomerLite, CustomerSession> {

    /**
     * Marker subclass so the products page gets its own pane type, separate from the other three,
     * from its provider; the same pattern repeats for billing, debt and events.
     */
    @Singleton
    private static class ProductsBorderPane extends ResponsivePane {

    }

    @Singleton
    private static class BillingBorderPane extends ResponsivePane {

    }

    @Singleton
    private static class DebtBorderPane extends ResponsivePane {

    }

    @Singleton
    private static class EventsBorderPane extends ResponsivePane {

    }

    /**
     * Providers rather than direct instances, so the overview, sidebar and page views are only
     * created when createUI first needs them.
     */
    @Inject
    private Provider<CustomerOverviewView> overviewViewProvider;

    @Inject
    private Provider<CustomerSideBar> sideBarProvider;

    @Inject
    private Provider<ProductsAndServicesView> productsAndServicesViewProvider;

    @Inject
    private Provider<BillingView> billingViewProvider;

    @Inject
    private Provider<DebtView> debtViewProvider;

    @Inject
    private Provider<EventsView> eventsViewProvider;


    @Inject
    private UserServices userServices;

    @Inject
    private TemplateServices templateServices;

    @Inject
    private CustomerUtil customerUtil;

    @Inject
    private Provider<ProductsBorderPane> productsBorderPaneProvider;

    @Inject
    private Provider<BillingBorderPane> billingBorderPaneProvider;

    @Inject
    private Provider<DebtBorderPane> debtBorderPaneProvider;

    @Inject
    private Provider<EventsBorderPane> eventsBorderPaneProvider;

    /**
     * Page objects compared by identity in createUI to pick which pane to build; they are also the
     * session's page list, in this order.
     */
    private final ProductsPage productsPage;
    private final BillingPage billingPage;
    private final DebtPage debtPage;
    private final EventsPage eventsPage;

    /**
     * Created once, on the first createUI call, and then shared as the sidebar of every page pane.
     */
    private CustomerOverviewView customerOverviewView;
    private CustomerSideBar customerSideBar;

    /**
     * Registers the four pages and wires listeners; the property fields used here are declared
     * lower in the file, but Java runs field initializers before the constructor body, so they are
     * not null at this point.
     */
    @Inject
    public CustomerSession(ProductsPage productsPage, BillingPage billingPage, DebtPage debtPage, EventsPage eventsPage) {
        this.productsPage = productsPage;
        this.billingPage = billingPage;
        this.debtPage = debtPage;
        this.eventsPage = eventsPage;

        // Page order here is products, billing, debt, events.
        getPages().setAll(productsPage, billingPage, debtPage, eventsPage);

        // When billing is hidden the session falls back to products; debt and events below use the
        // same rule, so hiding any of the three lands on products.
        billingPage.visibleProperty().addListener((InvalidationListener) observable -> {
            if (!billingPage.isVisible()) {
                productsPage.show();
            }
        });

        debtPage.visibleProperty().addListener((InvalidationListener) observable -> {
            if (!debtPage.isVisible()) {
                productsPage.show();
            }
        });

        eventsPage.visibleProperty().addListener((InvalidationListener) observable -> {
            if (!eventsPage.isVisible()) {
                productsPage.show();
            }
        });

        // Runs on every new address, including null after a failed load; a non-null address also
        // copies its id back into the customer so the next loadCustomerAddress asks for the same
        // address.
        customerAddress.addListener((InvalidationListener) observable -> {
            SummarizedAddress customerAddress = getCustomerAddress();
            if (customerAddress != null) {
                // Only on a non-null address, so a failed load keeps the customer's last address
                // id.
                getModelObject().setAddressId(customerAddress.getId());
            }
            // Called in both cases so a null address also clears the map image.
            loadMapImage();
        });
    }

    /**
     * Starts the sidebar loads as separate shell invocations (contacts, special requirements,
     * address, then template followed by custom fields); each lambda reads the customer id when it
     * runs, so the model object must be set first, as of() does.
     */
    public void loadSidebarData() {
        // load contacts
        shell.execute(ServiceInvocation.create("Loading contacts ...", () -> userServices.getContacts(getModelObject().getId()).execute())
                .onStart(title -> setContactsLoadingStatus(LoadingPane.LoadingStatus.LOADING))
                .onSuccess(contactList -> {
                    // A successful call may still deliver null here; only the failure and
                    // exception paths set null on purpose, replacing the initial empty Contacts.
                    setContacts(contactList);
                    setContactsLoadingStatus(LoadingPane.LoadingStatus.SUCCESS);
                })
                .onException((name, ex) -> {
                    // Exceptions and failures end the same way: no contacts and ERROR status.
                    setContacts(null);
                    setContactsLoadingStatus(LoadingPane.LoadingStatus.ERROR);
                })
                .onFailure((name, error) -> {
                    setContacts(null);
                    setContactsLoadingStatus(LoadingPane.LoadingStatus.ERROR);
                }));

        // load special requirements
        shell.execute(ServiceInvocation.create("Loading special requirements ...",
                        () -> userServices.getSpecialRequirements(getModelObject().getId()).execute())
                .onStart(title -> setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus.LOADING))
                .onSuccess(reqs -> {
                    // A null list from the service becomes an empty list, so views never see null
                    // from the success path.
                    if (reqs != null) {
                        // Each record from the service is wrapped in a SpecialRequirement;
                        // setSpecialRequirements then copies them into the existing observable
                        // list.
                        setSpecialRequirements(reqs.stream().map(SpecialRequirement::new).collect(Collectors.toList()));
                    }
                    else {
                        setSpecialRequirements(Collections.emptyList());
                    }
                    setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus.SUCCESS);
                })
                .onFailure((name, error) -> {
                    // Status is set before the list here, the reverse of the success path; either
                    // way the list ends up empty after a failure.
                    setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus.ERROR);
                    setSpecialRequirements(Collections.emptyList());
                }));

        // load address and map image
        this.loadCustomerAddress();

        // now load template
        shell.execute(ServiceInvocation.create("Loading customer registration template ...", () -> templateServices.getTemplate(TemplateServices.TemplateId.CUSTOMER_REGISTRATION).execute())
                .onSuccess(template -> {

                    // when template has loaded, load all fields
                    setTemplate(template);
                    // Nested so that custom fields are only requested after the template has
                    // loaded; if the template call fails, no field request is made and the
                    // custom-properties status stays as it was.
                    shell.execute(ServiceInvocation.create("Loading fields ...", () -> userServices.getPersonDetails(getModelObject().getId()).execute())
                            .onStart(title -> setCustomPropertiesLoadingStatus(LoadingPane.LoadingStatus.LOADING))
                            .onSuccess(fieldMap -> {
                                // update the content of the map instead of replacing it
                                getCustomProperties().putAll(fieldMap);
                                // Merging keeps the same ObservableMap instance so bindings to it
                                // stay live; a key present from an earlier load but missing from
                                // the new map keeps its old value.
                                setCustomPropertiesLoadingStatus(LoadingPane.LoadingStatus.SUCCESS);
                            })
                            .onFailure((title, error) -> {
                                // On failure the map is emptied in place rather than replaced.
                                getCustomProperties().clear();
                                setCustomPropertiesLoadingStatus(LoadingPane.LoadingStatus.ERROR);
                            }));
                }));
    }

    /**
     * Fetches the address by the id stored on the customer; setting the result fires the
     * constructor's address listener, which refreshes the map image.
     */
    public void loadCustomerAddress() {
        // load address and map image
        shell.execute( ServiceInvocation.create("Loading address ...", () -> userServices.getAddress(getModelObject().getAddressId()).execute())
                .onStart(title -> setCustomerAddressLoadingStatus( LoadingPane.LoadingStatus.LOADING))
                .onSuccess(address -> {
                    // For example a loaded address with id 7 sets the property, the listener
                    // writes 7 into the customer's addressId, and loadMapImage binds the map to
                    // that address.
                    setCustomerAddress(address);
                    setCustomerAddressLoadingStatus( LoadingPane.LoadingStatus.SUCCESS);
                })
                .onFailure((name, error) -> {
                    // Null goes through the same listener, which unbinds and clears the map image.
                    setCustomerAddress(null);
                    setCustomerAddressLoadingStatus( LoadingPane.LoadingStatus.ERROR);
                }));
    }

    /**
     * Keeps mapImage in step with the current address: bound to the shell's map loader when there
     * is one, empty otherwise.
     */
    private void loadMapImage() {
        SummarizedAddress customerAddress = getCustomerAddress();
        if (customerAddress != null) {
            // Binding replaces any earlier binding, so a new address drops the old map source.
            mapImageProperty().bind(shell.loadMapImage(customerAddress));
        }
        else {
            // Unbinding must come first because JavaFX throws when set() is called on a bound
            // property.
            mapImageProperty().unbind();
            setMapImage(null);
        }
    }

    /**
     * The customer reload and the sidebar reload run as independent invocations, so the sidebar
     * calls may finish before the new customer object is set.
     */
    protected void reloadData() {
        // reload customer to reflect any changes
        shell.execute(ServiceInvocation.create("Loading customer ...", () -> userServices.getCustomer(getModelObject().getId()).execute())
                .onSuccess(this::setModelObject));

        // reload contacts and special requirements and address
        loadSidebarData();
    }

    /**
     * Accepts a callback for the saved customer; the body does nothing with it.
     */
    public void save(Consumer<CustomerLite> onSuccess) {

    }

    /**
     * Title is the customer's full name as built by CustomerUtil.
     */
    public String getTitle() {
        return customerUtil.getFullName(getCustomer());
    }

    /**
     * Returns the pane for one of the four known pages, building its content on first use; other
     * pages go to the base class.
     */
    @Override
    protected Node createUI(SessionPage page, ObjectProperty<CustomerSession> selectedSession) {
        // The null check makes this a one-time step per session; both nodes are bound to the
        // selected session so they show whichever session is selected.
        if (customerOverviewView == null) {
            customerOverviewView = overviewViewProvider.get();
            customerOverviewView.getController().sessionProperty().bind(selectedSession);

            customerSideBar = sideBarProvider.get();
            customerSideBar.sessionProperty().bind(selectedSession);
        }

        // Stays null for a page that is not one of the four, which sends it to super.createUI.
        ResponsivePane borderPane = null;

        if (page == productsPage) {
            borderPane = createProductsAndServicesView(selectedSession);
        }
        else if (page == billingPage) {
            borderPane = createBillingView(selectedSession);
        }
        else if (page == debtPage) {
            borderPane = createDebtView(selectedSession);
        }
        else if (page == eventsPage) {
            borderPane = createEventsView(selectedSession);
        }

        if (borderPane != null) {
            // The overview and sidebar nodes are shared by all four panes and a JavaFX node can
            // have only one parent; clearing first means the following sets register as changes
            // even when this pane already held the same nodes.
            borderPane.setLargeSidebar(null);
            borderPane.setSmallSidebar(null);

            // The large layout gets the full overview view; the small layout gets the compact
            // sidebar.
            borderPane.setLargeSidebar(customerOverviewView.getView());
            borderPane.setSmallSidebar(customerSideBar);

            return borderPane;
        }

        return super.createUI(page, selectedSession);
    }

    /**
     * Builds the products view only when the pane has no content yet, so repeated calls return the
     * same content instead of building a new view each time.
     */
    private ProductsBorderPane createProductsAndServicesView(ObjectProperty<CustomerSession> selectedSession) {
        ProductsBorderPane productsBorderPane = productsBorderPaneProvider.get();

        if (productsBorderPane.getContent() == null) {
            ProductsAndServicesView productsAndServicesView = productsAndServicesViewProvider.get();
            productsAndServicesView.getController().sessionProperty().bind(selectedSession);
            // Content is set on the pane returned by a second provider lookup, not on the local
            // variable; the method returns the pane from the first lookup.
            createBorderPane(productsBorderPaneProvider, productsAndServicesView);
        }

        return productsBorderPane;
    }

    /**
     * Same pattern as products: build and bind the billing view only while the pane is empty.
     */
    private BillingBorderPane createBillingView(ObjectProperty<CustomerSession> selectedSession) {
        BillingBorderPane billingBorderPane = billingBorderPaneProvider.get();

        if (billingBorderPane.getContent() == null) {
            BillingView billingView = billingViewProvider.get();
            billingView.getController().sessionProperty().bind(selectedSession);
            createBorderPane(billingBorderPaneProvider, billingView);
        }
        return billingBorderPane;
    }

    /**
     * Same pattern for the debt page.
     */
    private DebtBorderPane createDebtView(ObjectProperty<CustomerSession> selectedSession) {
        DebtBorderPane debtBorderPane = debtBorderPaneProvider.get();

        if (debtBorderPane.getContent() == null) {
            DebtView debtView = debtViewProvider.get();
            debtView.getController().sessionProperty().bind(selectedSession);
            createBorderPane(debtBorderPaneProvider, debtView);
        }
        return debtBorderPane;
    }

    /**
     * Same pattern for the events page.
     */
    private EventsBorderPane createEventsView(ObjectProperty<CustomerSession> selectedSession) {
        EventsBorderPane eventsBorderPane = eventsBorderPaneProvider.get();

        if (eventsBorderPane.getContent() == null) {
            EventsView eventsView = eventsViewProvider.get();
            eventsView.getController().sessionProperty().bind(selectedSession);
            createBorderPane(eventsBorderPaneProvider, eventsView);
        }
        return eventsBorderPane;
    }

    /**
     * Puts the FXML view's root node into the pane's content slot; the caller's empty-content
     * check depends on this.
     */
    private <T extends ResponsivePane> void createBorderPane(Provider<T> borderPaneProvider, FXMLView centerView) {
        T borderPane = borderPaneProvider.get();
        borderPane.setContent(centerView.getView());
    }

    /**
     * Factory for a session: the shell supplies the injected instance, then customer and id are
     * set before the sidebar loads start, because those loads read the customer's id and address
     * id.
     */
    public static CustomerSession of(CrmShell shell, CustomerLite customer) {
        CustomerSession session = shell.getInstance(CustomerSession.class);
        session.setModelObject(customer);
        // The session id is the customer's id.
        session.setId(customer.getId());

        // load info for sidebar and home page
        session.loadSidebarData();

        return session;
    }

    /**
     * Alias for the model object.
     */
    public CustomerLite getCustomer() {
        return getModelObject();
    }

    public ProductsPage getProductsPage() {
        return productsPage;
    }

    public BillingPage getBillingPage() {
        return billingPage;
    }

    public DebtPage getDebtPage() {
        return debtPage;
    }

    public EventsPage getEventsPage() {
        return eventsPage;
    }

    /**
     * These four methods show one page each through the base class; hiding billing, debt or events
     * later returns to products via the constructor listeners.
     */
    public void showProducts() {
        showPage(productsPage);
    }

    public void showBilling() {
        showPage(billingPage);
    }

    public void showDebt() {
        showPage(debtPage);
    }

    public void showEvents() {
        showPage(eventsPage);
    }

    /**
     * Observable list of PropertyItem; replacing it through the setter swaps the list instance,
     * unlike setSpecialRequirements.
     */
    private final ListProperty<PropertyItem> propertyItems = new SimpleListProperty<>(this, "propertyItems", FXCollections.observableArrayList());

    public ObservableList<PropertyItem> getPropertyItems() {
        return propertyItems.get();
    }

    public ListProperty<PropertyItem> propertyItemsProperty() {
        return propertyItems;
    }

    public void setPropertyItems(ObservableList<PropertyItem> propertyItems) {
        this.propertyItems.set(propertyItems);
    }

    /**
     * Current customer address; each change runs the constructor listener (address id copy and map
     * refresh).
     */
    private final ObjectProperty<SummarizedAddress> customerAddress = new SimpleObjectProperty<>(this, "customerAddress");

    public ObjectProperty<SummarizedAddress> customerAddressProperty() {
        return customerAddress;
    }

    public SummarizedAddress getCustomerAddress() {
        return customerAddress.get();
    }

    public void setCustomerAddress(SummarizedAddress address) {
        this.customerAddress.set(address);
    }

    /**
     * Starts as an empty Contacts object rather than null; after a failed load it becomes null.
     */
    private final ObjectProperty<Contacts> contacts = new SimpleObjectProperty<>(this, "contacts", new Contacts());

    public ObjectProperty<Contacts> contactsProperty() {
        return contacts;
    }

    public Contacts getContacts() {
        return contacts.get();
    }

    public void setContacts(Contacts contacts) {
        this.contacts.set(contacts);
    }

    /**
     * Setter copies into this list with setAll, so the list instance views hold stays the same
     * across loads.
     */
    private final ListProperty<SpecialRequirement> specialRequirements = new SimpleListProperty<>(this, "specialRequirements", FXCollections.observableArrayList());

    public ListProperty<SpecialRequirement> specialRequirementsProperty() {
        return specialRequirements;
    }

    public ObservableList<SpecialRequirement> getSpecialRequirements() {
        return specialRequirements.get();
    }

    public void setSpecialRequirements(List<SpecialRequirement> specialRequirements) {
        this.specialRequirements.setAll(specialRequirements);
    }

    /**
     * Bound to the shell's map loader while an address is known; set directly to null otherwise.
     */
    private final ObjectProperty<Image> mapImage = new SimpleObjectProperty<>(this, "mapImage");

    public ObjectProperty<Image> mapImageProperty() {
        return mapImage;
    }

    public void setMapImage(Image image) {
        mapImage.set(image);
    }

    public Image getMapImage() {
        return mapImage.get();
    }

    /**
     * No initial value, so it reads null until the first field load starts; the address, contacts
     * and special-requirements statuses below work the same way.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> customPropertiesLoadingStatus = new SimpleObjectProperty<>();

    public LoadingPane.LoadingStatus getCustomPropertiesLoadingStatus() {
        return customPropertiesLoadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> customPropertiesLoadingStatusProperty() {
        return customPropertiesLoadingStatus;
    }

    public void setCustomPropertiesLoadingStatus(LoadingPane.LoadingStatus customPropertiesLoadingStatus) {
        this.customPropertiesLoadingStatus.set(customPropertiesLoadingStatus);
    }

    /**
     * Field values keyed by name, filled after the registration template loads; loads update this
     * map in place.
     */
    private final MapProperty<String, Object> customProperties = new SimpleMapProperty<>(this, "customProperties", FXCollections.observableHashMap());

    public ObservableMap<String, Object> getCustomProperties() {
        return customProperties.get();
    }

    public MapProperty<String, Object> customPropertiesProperty() {
        return customProperties;
    }

    public void setCustomProperties(ObservableMap<String, Object> customProperties) {
        this.customProperties.set(customProperties);
    }

    private final ObjectProperty<LoadingPane.LoadingStatus> customerAddressLoadingStatus = new SimpleObjectProperty<>();

    public ObjectProperty<LoadingPane.LoadingStatus> customerAddressLoadingStatusProperty() {
        return customerAddressLoadingStatus;
    }

    public LoadingPane.LoadingStatus getCustomerAddressLoadingStatus() {
        return customerAddressLoadingStatus.get();
    }

    public void setCustomerAddressLoadingStatus(LoadingPane.LoadingStatus customerAddressLoadingStatus) {
        this.customerAddressLoadingStatus.set(customerAddressLoadingStatus);
    }

    private final ObjectProperty<LoadingPane.LoadingStatus> contactsLoadingStatus = new SimpleObjectProperty<>();

    public ObjectProperty<LoadingPane.LoadingStatus> contactsLoadingStatusProperty() {
        return contactsLoadingStatus;
    }

    public LoadingPane.LoadingStatus getContactsLoadingStatus() {
        return contactsLoadingStatus.get();
    }

    public void setContactsLoadingStatus(LoadingPane.LoadingStatus contactsLoadingStatus) {
        this.contactsLoadingStatus.set(contactsLoadingStatus);
    }

    private final ObjectProperty<LoadingPane.LoadingStatus> specialRequirementsLoadingStatus = new SimpleObjectProperty<>();

    public ObjectProperty<LoadingPane.LoadingStatus> specialRequirementsLoadingStatusProperty() {
        return specialRequirementsLoadingStatus;
    }

    public LoadingPane.LoadingStatus getSpecialRequirementsLoadingStatus() {
        return specialRequirementsLoadingStatus.get();
    }

    public void setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus specialRequirementsLoadingStatus) {
        this.specialRequirementsLoadingStatus.set(specialRequirementsLoadingStatus);
    }

    /**
     * Starts as SUCCESS, unlike the sidebar statuses, so the setup history shows as loaded until
     * code here changes it; update history and registration follow the same rule.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> setupHistoryLoadingStatus = new SimpleObjectProperty<>(this, "setupHistoryLoadingStatus", LoadingPane.LoadingStatus.SUCCESS);

    public LoadingPane.LoadingStatus getSetupHistoryLoadingStatus() {
        return setupHistoryLoadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> setupHistoryLoadingStatusProperty() {
        return setupHistoryLoadingStatus;
    }

    public void setSetupHistoryLoadingStatus(LoadingPane.LoadingStatus setupHistoryLoadingStatus) {
        this.setupHistoryLoadingStatus.set(setupHistoryLoadingStatus);
    }

    private final ObjectProperty<LoadingPane.LoadingStatus> updateHistoryLoadingStatus = new SimpleObjectProperty<>(this, "updateHistoryLoadingStatus", LoadingPane.LoadingStatus.SUCCESS);

    public LoadingPane.LoadingStatus getUpdateHistoryLoadingStatus() {
        return updateHistoryLoadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> updateHistoryLoadingStatusProperty() {
        return updateHistoryLoadingStatus;
    }

    public void setUpdateHistoryLoadingStatus(LoadingPane.LoadingStatus updateHistoryLoadingStatus) {
        this.updateHistoryLoadingStatus.set(updateHistoryLoadingStatus);
    }

    /**
     * Audit entry lists start empty; their setters replace the list instance rather than copying
     * into it.
     */
    private final ListProperty<AuditLogView.AuditEntry> setupHistoryAuditEntries = new SimpleListProperty<>(this, "setupHistoryAuditEntries", FXCollections.observableArrayList());

    public ObservableList<AuditLogView.AuditEntry> getSetupHistoryAuditEntries() {
        return setupHistoryAuditEntries.get();
    }

    public ListProperty<AuditLogView.AuditEntry> setupHistoryAuditEntriesProperty() {
        return setupHistoryAuditEntries;
    }

    public void setSetupHistoryAuditEntries(ObservableList<AuditLogView.AuditEntry> setupHistoryAuditEntries) {
        this.setupHistoryAuditEntries.set(setupHistoryAuditEntries);
    }

    private final ListProperty<AuditLogView.AuditEntry> updateHistoryAuditEntries = new SimpleListProperty<>(this, "updateHistoryAuditEntries", FXCollections.observableArrayList());

    public ObservableList<AuditLogView.AuditEntry> getUpdateHistoryAuditEntries() {
        return updateHistoryAuditEntries.get();
    }

    public ListProperty<AuditLogView.AuditEntry> updateHistoryAuditEntriesProperty() {
        return updateHistoryAuditEntries;
    }

    public void setUpdateHistoryAuditEntries(ObservableList<AuditLogView.AuditEntry> updateHistoryAuditEntries) {
        this.updateHistoryAuditEntries.set(updateHistoryAuditEntries);
    }

    /**
     * Billing schedules held for the billing views; nothing here loads them.
     */
    private final ListProperty<ContractBillingSchedule> productBillingSchedules = new SimpleListProperty<>(this, "productBillingSchedules", FXCollections.observableArrayList());

    public ObservableList<ContractBillingSchedule> getProductBillingSchedules() {
        return productBillingSchedules.get();
    }

    public ListProperty<ContractBillingSchedule> productBillingSchedulesProperty() {
        return productBillingSchedules;
    }

    public void setProductBillingSchedules(ObservableList<ContractBillingSchedule> productBillingSchedules) {
        this.productBillingSchedules.set(productBillingSchedules);
    }

    /**
     * Registration status updates held for the events views; nothing here loads them.
     */
    private final ListProperty<RegistrationStatusUpdate> registrationStatusUpdates = new SimpleListProperty<>(this, "registrationStatusUpdates", FXCollections.observableArrayList());

    public ObservableList<RegistrationStatusUpdate> getRegistrationStatusUpdates() {
        return registrationStatusUpdates.get();
    }

    public ListProperty<RegistrationStatusUpdate> registrationStatusUpdatesProperty() {
        return registrationStatusUpdates;
    }

    public void setRegistrationStatusUpdates(ObservableList<RegistrationStatusUpdate> registrationStatusUpdates) {
        this.registrationStatusUpdates.set(registrationStatusUpdates);
    }

    /**
     * The property's bean name is given as "registrationStatus"; it starts as SUCCESS.
     */
    private final ObjectProperty<LoadingPane.LoadingStatus> registrationLoadingStatus = new SimpleObjectProperty<>(this, "registrationStatus", LoadingPane.LoadingStatus.SUCCESS);

    public LoadingPane.LoadingStatus getRegistrationLoadingStatus() {
        return registrationLoadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> registrationLoadingStatusProperty() {
        return registrationLoadingStatus;
    }

    public void setRegistrationLoadingStatus(LoadingPane.LoadingStatus registrationLoadingStatus) {
        this.registrationLoadingStatus.set(registrationLoadingStatus);
    }

    /**
     * Registration template set by loadSidebarData; it stays unset if the template call fails.
     */
    private final ObjectProperty<Template> template = new SimpleObjectProperty<>(this, "template");

    public Template getTemplate() {
        return template.get();
    }

    public ObjectProperty<Template> templateProperty() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template.set(template);
    }
}
