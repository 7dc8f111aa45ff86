/*
 * Drives the customer overview screen: a singleton JavaFX controller that shows the current
 * customer session's data and sends edits to the user service. initialize wires controls and
 * handlers once, updateSession rebinds the view to each new CustomerSession, and loadData fills
 * the header, status button and company details from a CustomerLite. Edits open a shell dialog,
 * send the change through shell.execute with a ServiceInvocation, and on success write the server
 * result back into the session. Property bindings then carry that result back to the controls.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyMapWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.common.env.EnvironmentDefinition;
import uk.co.pelmedor.crm.common.env.PelmedorEnvironment;
import uk.co.pelmedor.crm.common.env.PelmedorEnvironments;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.templates.model.schema.Template;
import uk.co.pelmedor.crm.templates.model.schema.TemplateField;
import uk.co.pelmedor.crm.templates.model.schema.TemplatePage;
import uk.co.pelmedor.crm.templates.model.schema.TemplateSection;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.ContactType;
import uk.co.pelmedor.crm.user.management.service.model.ContactUpdateRequest;
import uk.co.pelmedor.crm.user.management.service.model.Contacts;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.desktop.crmshell.Action;
import uk.co.pelmedor.desktop.crmshell.ActionsDecoratorPane;
import uk.co.pelmedor.desktop.crmshell.ActionsView;
import uk.co.pelmedor.desktop.crmshell.TagsView;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.crmshell.view.PropertyItem;
import uk.co.pelmedor.desktop.shell.controls.CrmTextView;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.util.ContextMenuBehaviour;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.model.SpecialRequirement;
import uk.co.pelmedor.desktop.ui.module.customer.util.CustomerUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractCustomerSessionController;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Displays the overview information for a customer.
 */
@Singleton
public class CustomerOverviewController extends AbstractCustomerSessionController {

    /**
     * Source of tag suggestions for the special requirements field; the list is empty, so every
     * suggestion request returns an empty list.
     */
    public static final List<SpecialRequirement> PRESET_SPECIAL_REQUIREMENTS = List.of();

    @FXML
    private ActionsDecoratorPane editCompanyInfoPane;

    @FXML
    private PropertyDetailView companyPropertyDetailView;

    @FXML
    private VBox companySection;

    @FXML
    private EntityOverviewHeader entityOverviewHeader;

    @FXML
    private LoadingPane customPropertiesLoadingPane;

    @FXML
    private LoadingPane addressLoadingPane;

    @FXML
    private LoadingPane contactsLoadingPane;

    @FXML
    private LoadingPane specialRequirementsLoadingPane;

    @FXML
    private VBox customPropertiesSection;

    @FXML
    private PropertyDetailView propertyDetailView;

    @FXML
    private ImageView mapImageView;

    @FXML
    private ActionsDecoratorPane editContactAddressPane;

    @FXML
    private CustomerStatusButton statusButton;

    @FXML
    private TagsView<SpecialRequirement> tagsView;

    @FXML
    private ContactsView contactsView;

    @FXML
    private CrmTextView contactAddressLabel;

    @FXML
    private ActionsView quickActionsView;

    @Inject
    private UserServices userServices;

    @Inject
    private CustomerUtil customerUtil;

    @Inject
    private Provider<CustomerInfoFormView> customerInfoFormProvider;

    /**
     * Form template of the current session; updatePersonDetails uses it to turn custom property
     * keys into labels and data types.
     */
    private final ReadOnlyObjectWrapper<Template> template =
            new ReadOnlyObjectWrapper<>(this, "template");

    /**
     * Bound to the session's address; a listener in initialize copies its flat text into
     * contactAddressLabel, and onViewNeighbourhood reads it to open a map.
     */
    private final ReadOnlyObjectWrapper<SummarizedAddress> customerContactAddress =
            new ReadOnlyObjectWrapper<>(this, "customerContactAddress");

    private final ReadOnlyObjectWrapper<Contacts> contacts =
            new ReadOnlyObjectWrapper<>(this, "contacts", new Contacts());


    /**
     * Kept in two-way content sync with the session's list, so tags added or removed in tagsView
     * reach the session and are then sent to the service.
     */
    private final ReadOnlyListWrapper<SpecialRequirement> specialRequirements =
            new ReadOnlyListWrapper<>(this, "specialRequirements", FXCollections.observableArrayList());


    private final ReadOnlyListWrapper<PropertyItem> propertyItems =
            new ReadOnlyListWrapper<>(this, "propertyItems", FXCollections.observableArrayList());


    private final ReadOnlyListWrapper<PropertyItem> companyPropertyItems =
            new ReadOnlyListWrapper<>(this, "companyPropertyItems", FXCollections.observableArrayList());

    /**
     * Observable hash map mirrored one way from the session's custom properties; its keys come out
     * in no fixed order, so the person detail rows follow that order.
     */
    private final ReadOnlyMapWrapper<String, Object> customProperties =
            new ReadOnlyMapWrapper<>(this, "customProperties", FXCollections.observableHashMap());

    private final ReadOnlyObjectWrapper<Image> mapImage = new ReadOnlyObjectWrapper<>(this, "mapImage");

    /**
     * Drives the visibility of the company section; loadData sets it from the customer's type.
     */
    private final ObjectProperty<CustomerType> customerType =
            new SimpleObjectProperty<>(this, "customerType");

    /**
     * Wires the controls once; session data only arrives later, through updateSession and
     * loadData.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // Binding managed as well as visible takes the empty custom properties section out of the
        // layout, so it leaves no gap.
        customPropertiesSection.visibleProperty().bind(propertyDetailView.itemsProperty().emptyProperty().not());
        customPropertiesSection.managedProperty().bind(propertyDetailView.itemsProperty().emptyProperty().not());

        contactAddressLabel.setMinHeight(80);

        // put content into the person details
        template.addListener(observable -> updatePersonDetails());
        // The cast is needed because ObservableMap.addListener also accepts a one-argument
        // MapChangeListener, so the bare lambda would be ambiguous; with a listener on both
        // template and map, the details are built once both are present.
        customProperties.addListener((InvalidationListener) observable -> updatePersonDetails());

        // Company fields apply only to NON_DOMESTIC customers; for any other type, or no type, the
        // section is hidden and removed from layout.
        companySection.visibleProperty().bind(customerType.isEqualTo(CustomerType.NON_DOMESTIC));
        companySection.managedProperty().bind(customerType.isEqualTo(CustomerType.NON_DOMESTIC));

        // configure map images
        mapImageView.setFitWidth(335);
        // With ratio preserved, the image is scaled to fit inside a 335 by 240 box; a 670 by 480
        // image, for example, is shown at 335 by 240.
        mapImageView.setFitHeight(240);
        mapImageView.setPreserveRatio(true);
        mapImageView.setCursor(Cursor.HAND);
        mapImageView.imageProperty().bind(mapImage);
        mapImageView.setOnMouseClicked(event -> {
            // Only a single primary click opens the map, in the browser; the context menu below
            // offers both the browser and an in-app window.
            if (event.getClickCount() == 1 && event.getButton() == MouseButton.PRIMARY) {
                onViewNeighbourhood(true);
            }
        });

        ContextMenuBehaviour.install(mapImageView, true, () -> {
            MenuItem showInBrowser = new MenuItem("Open in browser");
            showInBrowser.setOnAction(event -> {
                onViewNeighbourhood(true);
            });

            MenuItem showInDesktop = new MenuItem("Open in window");
            showInDesktop.setOnAction(event -> {
                onViewNeighbourhood(false);
            });

            return new javafx.scene.control.ContextMenu(showInBrowser, showInDesktop);
        });

        // setStatus in loadData also fires this listener, and the service call is sent only while
        // isReady() reports true.
        statusButton.statusProperty().addListener((InvalidationListener) observable -> {
            if (isReady()) {
                updateCustomerStatus(statusButton.getStatus());
            }
        });

        entityOverviewHeader.setOnEdit(this::editCustomerName);
        editContactAddressPane.setOnEdit(this::editContactAddress);


        // The new name and number are written into the session's model object itself before the
        // call; on success, the object the server returns replaces it in the session.
        editCompanyInfoPane.setOnEdit(() -> {
            CustomerLite customer = getSession().getModelObject();
            shell.showCompanyInformationDialog("Edit Company Information", customer.getCompanyName(), customer.getCompanyRegistrationNumber(), (newName, newNumber) -> {
                customer.setCompanyName(newName);
                customer.setCompanyRegistrationNumber(newNumber);
                shell.execute(ServiceInvocation.create("Updating customer company information ...", () -> userServices.updateCustomerBasicInfo(customer).execute())
                        .onSuccess(updatedCustomer -> getSession().setModelObject(updatedCustomer)));
            });
        });
        contactsView.contactsProperty().bind(contacts);
        contactsView.setOnEditPrimary(() -> editCustomerContact(ContactType.PRIMARY));
        contactsView.setOnEditSecondary(() -> editCustomerContact(ContactType.SECONDARY));
        // Each contact slot has its own edit and add handlers; only the secondary and emergency
        // slots get a delete handler.
        contactsView.setOnEditEmergency(() -> editCustomerContact(ContactType.EMERGENCY));
        contactsView.setOnAddPrimary(() -> addCustomerContact(ContactType.PRIMARY));
        contactsView.setOnAddSecondary(() -> addCustomerContact(ContactType.SECONDARY));
        contactsView.setOnAddEmergency(() -> addCustomerContact(ContactType.EMERGENCY));
        contactsView.setOnDeleteSecondary(() -> deleteCustomerContact(ContactType.SECONDARY));
        contactsView.setOnDeleteEmergency(() -> deleteCustomerContact(ContactType.EMERGENCY));


        tagsView.itemsProperty().bind(specialRequirements);
        tagsView.setConverter(new StringConverter<>() {
            @Override
            public String toString(SpecialRequirement object) {
                // A null tag is shown as an empty string instead of failing.
                return object == null ? "" : object.getName();
            }

            @Override
            public SpecialRequirement fromString(String tag) {
                return new SpecialRequirement(tag);
            }

        });
        // The whole current tag list is sent as plain names, replacing the customer's set; the
        // session's loading status moves through LOADING to SUCCESS or ERROR, and
        // specialRequirementsLoadingPane is bound to it.
        tagsView.setOnAction(() -> {
            CustomerSession session = getSession();
            if (session != null) {
                CustomerLite customer = session.getCustomer();

                shell.execute(ServiceInvocation.create("Updating special requirements ...",
                                () -> userServices.setSpecialRequirements(specialRequirements.stream()
                                                .map(SpecialRequirement::getName)
                                                .collect(Collectors.toList()),
                                        customer.getId())
                                        .execute())
                        .onStart(title -> session.setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus.LOADING))
                        .onSuccess(tags -> session.setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus.SUCCESS))
                        .onFailure((title, message) -> session.setSpecialRequirementsLoadingStatus(LoadingPane.LoadingStatus.ERROR)));
            }

            // Focus goes to the loading pane whether or not a session is present.
            specialRequirementsLoadingPane.requestFocus();
        });

        // Blank or whitespace-only input yields null, so no tag is created for it.
        tagsView.setNewItemProducer(text -> StringUtils.isNotBlank(text) ? new SpecialRequirement(text) : null);
        tagsView.setSuggestionProvider(request -> PRESET_SPECIAL_REQUIREMENTS.stream()
                .filter(sr -> StringUtils.containsIgnoreCase(sr.getName(), request.getUserText()))
                .collect(Collectors.toList()));

        // The label is cleared first, so a null address leaves it empty with no stale tooltip.
        customerContactAddress.addListener(observable -> {
            SummarizedAddress address = customerContactAddress.get();

            contactAddressLabel.setText("");
            contactAddressLabel.setTooltip(null);

            if (address != null) {
                contactAddressLabel.setText(address.getFlatAddress());
                contactAddressLabel.setTooltip(new Tooltip(address.getFlatAddress()));
            }
        });

        propertyDetailView.setItems(propertyItems);
        companyPropertyDetailView.setItems(companyPropertyItems);

        // Runs once here; each call appends to the action list rather than replacing it.
        updateQuickActionsView();

    }

    /**
     * Fills a fresh form from the session's customer; on submit, the trimmed values are written
     * into that customer, which is sent to the service, and the result replaces the session's
     * model object.
     */
    private void editCustomerName() {
        CustomerInfoFormView formView = customerInfoFormProvider.get();
        CustomerSession session = getSession();
        CustomerLite customer = session.getModelObject();

        formView.setFirstName(customer.getFirstName());
        formView.setLastName(customer.getLastName());
        formView.setSalutation(customer.getSalutation());

        formView.setOnSubmit(result -> {
            customer.setSalutation(formView.getSalutation().trim());
            customer.setFirstName(formView.getFirstName().trim());
            customer.setLastName(formView.getLastName().trim());

            shell.execute(ServiceInvocation.create("Updating customer ...",
                            () -> userServices.updateCustomerBasicInfo(customer).execute())
                    .onSuccess(session::setModelObject));
        });

        shell.showFormView("Salutation & Name", formView);
    }

    /**
     * Only OK commits; after the server accepts the address, the session gets the updated customer
     * and reloads the address, which refreshes the label and map through the bindings.
     */
    private void editContactAddress() {
        SummarizedAddress address = customerContactAddress.get();
        DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog("Customer Address", address, false);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                SummarizedAddress newAddress = dialog.getValue();

                CustomerSession session = getSession();
                CustomerLite customer = session.getModelObject();

                shell.execute(ServiceInvocation.create("Updating contact address...", () -> userServices.updateCustomerAddress(newAddress, customer.getId())
                        .execute()).onSuccess(updatedCustomer -> {
                    session.setModelObject(updatedCustomer);
                    session.loadCustomerAddress();
                }));

            }
        });
    }

    /**
     * The contact is read from contactsView, whose contacts are bound to the session's, so the
     * dialog starts from the data on screen.
     */
    private void editCustomerContact(ContactType type) {
        switch (type) {
            case PRIMARY -> editCustomerContact(ContactType.PRIMARY, contactsView.getContacts().getPrimary());
            case SECONDARY -> editCustomerContact(ContactType.SECONDARY, contactsView.getContacts().getSecondary());
            case EMERGENCY -> editCustomerContact(ContactType.EMERGENCY, contactsView.getContacts().getEmergency());
        }
    }

    /**
     * Adding reuses the edit flow with a blank Contact, so the dialog opens empty and still has an
     * "Edit" title.
     */
    private void addCustomerContact(ContactType type) {
        editCustomerContact(type, new Contact());
    }

    /**
     * Wraps the dialog result with its slot type in a ContactUpdateRequest; the service returns
     * the full Contacts, which replace the session's contacts and flow back to contactsView.
     */
    private void editCustomerContact(ContactType type, Contact contact) {
        shell.showContactDialog("Edit " + type.getType() + " Contact", contact, contactUpdate -> {

            ContactUpdateRequest request = new ContactUpdateRequest();
            request.setContactType(type);
            request.setContact(contactUpdate);

            CustomerSession session = getSession();

            shell.execute(ServiceInvocation.create("Updating contact ...",
                            () -> userServices.updateCustomerContact(request, session.getModelObject().getId()).execute())
                    .onSuccess(session::setContacts));
        });
    }

    private void deleteCustomerContact(ContactType type) {
        CustomerSession session = getSession();

        // The lowercased slot name is wrapped in double asterisks to show it in bold in the
        // confirmation text.
        shell.showConfirmation("Delete Contact", "Are you sure you want to delete the **" + type.getType().toLowerCase() + "** contact?")
                .onClose(buttonType -> {
                    // Both OK and YES count as confirmation, whichever button set the dialog
                    // shows.
                    if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                        shell.execute(ServiceInvocation.create("Removing contact ...", () -> userServices.removeCustomerContact(type,
                                session.getModelObject().getId()).execute()).onSuccess(session::setContacts));
                    }
                });
    }

    /**
     * Fills the quick actions panel in order: billing, then debt only when EnvUtil.isDev() is
     * true, then events; each opens its view through the current session when clicked.
     */
    private void updateQuickActionsView() {
        Action billingAction = new Action();
        billingAction.setName("Show Billing History");
        billingAction.setIcon(CrmIcon.PLUS_CIRCLE);
        billingAction.setOnClick(event -> getSession().showBilling());
        quickActionsView.getActions().add(billingAction);

        EnvironmentDefinition<PelmedorEnvironment> environmentDefinition = PelmedorEnvironments.getInstance().get();

        PelmedorEnvironment env = environmentDefinition.env();

        if (EnvUtil.isDev()) {
            Action debtAction = new Action();
            debtAction.setName("Show Debt History");
            debtAction.setIcon(CrmIcon.PLUS_CIRCLE);
            debtAction.setOnClick(event -> getSession().showDebt());
            quickActionsView.getActions().add(debtAction);
        }

        Action eventsAction = new Action();
        eventsAction.setName("Show Events Calendar");
        eventsAction.setIcon(CrmIcon.PLUS_CIRCLE);
        eventsAction.setOnClick(event -> getSession().showEvents());
        quickActionsView.getActions().add(eventsAction);

    }

    /**
     * On failure, loadData is rerun with the session's unchanged model object, which puts the
     * status button back to the stored status.
     */
    private void updateCustomerStatus(CustomerStatus status) {
        CustomerSession session = getSession();

        shell.execute(ServiceInvocation.create("Updating status of customer account ...", () -> userServices.setCustomerStatus(status, session.getModelObject().getId()).execute())
                .onSuccess(session::setModelObject)
                .onFailure((name, message) -> {
                    loadData(session.getModelObject());
                }));
    }

    /**
     * The old session's bindings must be removed first; content bindings are not replaced by new
     * ones, so without this, changes to the old session's lists and map would keep flowing into
     * this view.
     */
    @Override
    protected void updateSession(CustomerSession oldSession, CustomerSession newSession) {
        if (oldSession != null) {
            customerContactAddress.unbind();
            contacts.unbind();
            Bindings.unbindContentBidirectional(specialRequirements, oldSession.getSpecialRequirements());
            Bindings.unbindContent(customProperties, oldSession.getCustomProperties());
            mapImage.unbind();
            template.unbind();
            Bindings.unbindContent(propertyItems, oldSession.getPropertyItems());

            customPropertiesLoadingPane.statusProperty().unbind();
            addressLoadingPane.statusProperty().unbind();
            contactsLoadingPane.statusProperty().unbind();
            specialRequirementsLoadingPane.statusProperty().unbind();
        }

        if (newSession != null) {
            customerContactAddress.bind(newSession.customerAddressProperty());
            contacts.bind(newSession.contactsProperty());
            // The only two-way content binding, so tagsView edits can reach the session; the other
            // lists are copied one way from the session.
            Bindings.bindContentBidirectional(specialRequirements, newSession.getSpecialRequirements());
            Bindings.bindContent(customProperties, newSession.getCustomProperties());
            mapImage.bind(newSession.mapImageProperty());
            template.bind(newSession.templateProperty());
            Bindings.bindContent(propertyItems, newSession.getPropertyItems());

            // Each loading pane shows the matching loading status of the session.
            customPropertiesLoadingPane.statusProperty().bind(newSession.customPropertiesLoadingStatusProperty());
            addressLoadingPane.statusProperty().bind(newSession.customerAddressLoadingStatusProperty());
            contactsLoadingPane.statusProperty().bind(newSession.contactsLoadingStatusProperty());
            specialRequirementsLoadingPane.statusProperty().bind(newSession.specialRequirementsLoadingStatusProperty());
        }
    }

    /**
     * Refreshes the header, status button, customer type and company rows from the given customer;
     * updateCustomerStatus also calls it to restore the screen after a failed update.
     */
    @Override
    protected void loadData(CustomerLite customer) {
        entityOverviewHeader.setEntityName(customerUtil.getFullName(customer));
        entityOverviewHeader.setEntityId(customer.getId());

        // Recomputed whenever the shell's show-GID setting changes: it returns null when the
        // setting is off, and "GID: ---" when the GID is blank.
        entityOverviewHeader.extraInformationProperty().bind(
                Bindings.createStringBinding(() -> {
                    if (shell.isShowCustomerGID()) {
                        if (StringUtils.isNotBlank(customer.getGid())) {
                            return "GID: " + customer.getGid();
                        } else {
                            return "GID: ---";
                        }
                    } else {
                        return null;
                    }
                }, shell.showCustomerGIDProperty()));

        CustomerStatus status = customer.getStatus();

        // A customer with no status is shown as NEW.
        if (status == null) {
            status = CustomerStatus.NEW;
        }

        statusButton.setStatus(status);
        customerType.set(customer.getCustomerType());

        // Company rows are rebuilt only for NON_DOMESTIC customers; for other types the old rows
        // stay, but the section is hidden by the customerType binding.
        if (Objects.equals(customer.getCustomerType(), CustomerType.NON_DOMESTIC)) {
            String companyName = customer.getCompanyName();
            String companyRegistrationNumber = customer.getCompanyRegistrationNumber();

            // A blank value shows as "---", so the row stays visible.
            if (StringUtils.isBlank(companyName)) {
                companyName = "---";
            }

            if (StringUtils.isBlank(companyRegistrationNumber)) {
                companyRegistrationNumber = "---";
            }

            companyPropertyItems.setAll(
                    new PropertyItem("COMPANY\nNAME", companyName),
                    new PropertyItem("COMPANY\nREG. NUMBER", companyRegistrationNumber)
            );
        }
    }

    public CustomerType getCustomerType() {
        return customerType.get();
    }

    public ObjectProperty<CustomerType> customerTypeProperty() {
        return customerType;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType.set(customerType);
    }

    /**
     * Rebuilds the custom property rows from scratch; it does nothing until a template is present,
     * and rows are added only for keys that findFieldName maps to a label and that have a non-null
     * value.
     */
    private void updatePersonDetails() {

        if (template.get() == null) {
            return;
        }

        propertyItems.clear();

        // loop through all custom properties and update the person details if we find a suitable field
        customProperties.keySet().forEach(key -> {
            switch (key) {
                // Keys listed here are never shown, whatever the template holds.
                case "partyId", "statusId", "partyTypeId", "createdByUserLogin", "createdDate", "lastModifiedByUserLogin", "lastModifiedDate" -> {
                    // these keys are not shown
                }
                default -> {
                    String fieldName = findFieldName(key, template.get());
                    String fieldType = findFieldClass(key, template.get());

                    if (fieldName != null) {
                        String value = Objects.toString(customProperties.get(key), null);

                        if (value != null) {
                            propertyItems.add(new PropertyItem(fieldName, convertField(value, fieldType)));
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the "Date" data type is converted: the value must be an ISO zoned date-time string,
     * which is shown with the short date format; a value in any other form makes
     * ZonedDateTime.parse throw.
     */
    private String convertField(String value, String fieldType) {
        if (Objects.equals("Date", fieldType)) {
            ZonedDateTime zonedDateTime = ZonedDateTime.parse(value);
            return DateTimeFormatters.Date.SHORT_FORMATTER.format(zonedDateTime);
        }
        return value;
    }

    /**
     * Searches every page, section and field for the first field whose id matches the key. A match
     * with entity attribute type "extra" (any case) returns its label in upper case, so label "Pet
     * name" becomes "PET NAME". A match of any other type returns null, which hides the key. A key
     * with no matching field is returned as is and shown as its own label.
     */
    private String findFieldName(String key, Template template) {
        for (TemplatePage page : template.getPageSet().getPages()) {
            for (TemplateSection section : page.getSectionSet().getSections()) {
                for (TemplateField field : section.getFields()) {
                    if (field.getId().equals(key)) {
                        if (StringUtils.equalsIgnoreCase(field.getEntityAttributeType(), "extra")) {
                            return field.getLabel().toUpperCase();
                        } else {
                            return null;
                        }
                    }
                }
            }
        }

        return key;
    }

    /**
     * Returns the data type of the first field whose id matches the key; with no match it returns
     * the key itself, so for such a key convertField converts only when the key is "Date".
     */
    private String findFieldClass(String key, Template template) {
        for (TemplatePage page : template.getPageSet().getPages()) {
            for (TemplateSection section : page.getSectionSet().getSections()) {
                for (TemplateField field : section.getFields()) {
                    if (field.getId().equals(key)) {
                        return field.getDataType();
                    }
                }
            }
        }

        return key;
    }

    /**
     * The boolean chooses the target: true opens the map in the browser, false opens it in a map
     * dialog.
     */
    private void onViewNeighbourhood(boolean browser) {
        String address = customerContactAddress.get().getFlatAddress();

        if (browser) {
            shell.showMapInBrowser(address);
        } else {
            shell.showMapDialog(address);
        }
    }

}
