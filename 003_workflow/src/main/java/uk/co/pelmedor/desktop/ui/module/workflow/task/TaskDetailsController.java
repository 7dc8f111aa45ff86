/*
 * Shows and edits one task's details. When the task property changes, a listener rebuilds the
 * detail, satisfaction and resolution views, then resets the customer and product labels and
 * refills them from the task's linked concerns. Three lists hold tags: availableTags is filled
 * once from the service, tags holds the task's linked tags, and a listener on tags creates and
 * links each tag the user adds. The loadingTags flag stops that listener from treating tags loaded
 * from the service as user edits. Customer data arrives asynchronously, so each callback checks
 * that its task is still the current one before it writes any labels.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.task;

import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.base.CaseFormat;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Side;
import javafx.scene.control.ComboBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.Charge;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.workflow.management.model.LinkedConcern;
import uk.co.pelmedor.crm.workflow.management.model.LinkedConcernType;
import uk.co.pelmedor.crm.workflow.management.model.ResolutionTemplate;
import uk.co.pelmedor.crm.workflow.management.model.Satisfaction;
import uk.co.pelmedor.crm.workflow.management.model.SatisfactionSpecification;
import uk.co.pelmedor.crm.workflow.management.model.Tag;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.StatusSelectionView;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.controls.CrmPhoneNumberLabel;
import uk.co.pelmedor.desktop.ui.module.workflow.forms.WorkflowFormView;

@Singleton
public class TaskDetailsController implements Initializable {

    @FXML
    private PropertyView detailsPropertyView;
    @FXML
    private PropertyView satisfactionPropertyView;
    @FXML
    private ComboBox<ResolutionTemplate> resolutionComboBox;
    @FXML
    private CrmLabel customerIdLabel;
    @FXML
    private CrmLabel nameLabel;
    @FXML
    private CrmLabel emailLabel;
    @FXML
    private CrmPhoneNumberLabel homePhoneNumberLabel;
    @FXML
    private CrmPhoneNumberLabel workPhoneNumberLabel;
    @FXML
    private CrmPhoneNumberLabel mobileNumberLabel;
    @FXML
    private CrmLabel latestBillLabel;
    @FXML
    private CrmLabel customerIdLabel2;
    @FXML
    private CrmLabel productTypeLabel;

    @Inject
    private WorkflowManagementServices workflowManagementServices;
    @Inject
    private UserServices userServices;
    @Inject
    private BillingServices billingServices;
    @Inject
    private ProductsService productsService;
    @Inject
    private TemplateServices templateServices;
    @Inject
    private CrmShell shell;

    /**
     * Tags linked to the current task. It backs the TAGS item, so tags the user adds land here and
     * reach the listener set up in initialize.
     */
    private final ObservableList<Tag> tags = FXCollections.observableArrayList();
    private final ObservableList<SatisfactionSpecification> specs = FXCollections.observableArrayList();
    /**
     * Every tag the service knows, loaded in initialize and offered as choices in the TAGS item.
     */
    private final ObservableList<Tag> availableTags = FXCollections.observableArrayList();
    /**
     * True while tags is being filled from the service. The tags listener then ignores those
     * additions instead of linking them to the task a second time.
     */
    private boolean loadingTags;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // This is an invalidation listener, and it only fires again after the value has been read.
        // getTask does that read here, so the next task change is still seen.
        taskProperty().addListener(it -> {
            Task task = getTask();
            updateDetailPropertiesView(task);
            updateSatisfactionPropertiesView(task);
            updateResolutionComboBox(task);
            updateCustomerInfo(task);
            updateProductInfo(task);
        });

        // Covers a task set before initialize ran, which the listener above did not see. Only the
        // details view is refreshed here; the other panes wait for the next task change.
        updateDetailPropertiesView(getTask());

        shell.execute(ServiceInvocation.create("Loading tags ...",
                () -> workflowManagementServices.getAllTags().execute())
                .onSuccess(availableTags::setAll));

        // The cast selects the ListChangeListener overload of addListener, because a bare lambda
        // would be ambiguous with InvalidationListener.
        tags.addListener((ListChangeListener<? super Tag>) change -> {
            if (!loadingTags) {
                while (change.next()) {
                    if (change.wasAdded()) {
                        change.getAddedSubList().forEach(tagThatMightNotHaveAnIdYet -> {
                            //
                            // If the client created a new tag on the UI then we call the service here to create
                            // the tag. The service returns us the saved version of the tag with an id. We then
                            // replace the tag in our client array with the saved tag.
                            //
                            if (tagThatMightNotHaveAnIdYet.getId() == null) {
                                Task taskToTag = getTask();
                                shell.execute(ServiceInvocation.create("Creating tag ...",
                                        () -> workflowManagementServices.createTag(tagThatMightNotHaveAnIdYet).execute())
                                        .onSuccess(savedTagWithAnId -> {
                                            // The task is taken when the tag is added, so the tag
                                            // is linked to that task even if the selection
                                            // changes.
                                            shell.execute(ServiceInvocation.create("Linking tag ...",
                                                    () -> workflowManagementServices.setTagToTask(taskToTag.getId(), savedTagWithAnId).execute())
                                                    .onSuccess(message -> {
                                                        // The flag is raised around the swap because
                                                        // replacing the unsaved tag fires an addition of the
                                                        // saved tag, which would otherwise be linked again.
                                                        // The earlier value is restored, not cleared, so a
                                                        // load already running keeps its suppression.
                                                        boolean wasLoadingTags = loadingTags;
                                                        loadingTags = true;
                                                        // Matching is by identity, so only the exact object
                                                        // the user added is replaced, even if another tag
                                                        // has the same name.
                                                        ListUtils.replaceIf(tags, t -> t == tagThatMightNotHaveAnIdYet, savedTagWithAnId);
                                                        loadingTags = wasLoadingTags;
                                                    }));
                                        }));
                            } else {
                                // A tag that already has an id only needs linking. getTask is read
                                // when the call runs, so this branch uses whichever task is
                                // current at that moment.
                                shell.execute(ServiceInvocation.create("Linking tag ...",
                                        () -> workflowManagementServices.setTagToTask(getTask().getId(), tagThatMightNotHaveAnIdYet).execute()));
                            }
                        });
                    }
                }
            }
        });

        // Works as a one-shot command rather than a lasting selection: the choice is read, then
        // cleared so the same template can be picked again.
        resolutionComboBox.setOnAction(event -> {
            ResolutionTemplate resolutionTemplate = resolutionComboBox.getValue();
            if (resolutionTemplate != null) {
                // Clearing sets the value to null and fires another action event, which the null
                // check above ignores. runLater defers the clearing until this handler has
                // finished.
                Platform.runLater(() -> resolutionComboBox.getSelectionModel().clearSelection());
                TemplateServices.TemplateId id = TemplateServices.TemplateId.valueOfById(resolutionTemplate.getTemplateId());
                WorkflowFormView view = shell.getInstance(WorkflowFormView.class);
                view.setTemplateId(id);
                view.setTaskId(getTask().getId());
                view.setFieldLabelPosition(Side.LEFT);
                view.setShowHelpTextForFields(false);
                // The callback gets the form view and the loaded template, so form data and the
                // shown form are only set up once the template is available.
                view.loadTemplate((formView, template) -> {
                    // Keys change from UPPER_UNDERSCORE to lowerCamel, so CONTACT_REASON becomes
                    // contactReason. This three-argument collect accepts null values, which
                    // Collectors.toMap would reject with a NullPointerException. If two keys
                    // convert to the same name, the later entry wins.
                    formView.setFormData(getTask().getAdditionalProperties()
                            .entrySet()
                            .stream()
                            .collect(HashMap::new, (map, entry) -> map.put(CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, entry.getKey()), entry.getValue()), HashMap::putAll));
                    shell.showFormView(template.getLabel(), formView);
                });
            }
        });
    }

    /**
     * Resets the product labels, then shows the entity type of the first PRODUCT concern.
     * customerIdLabel2 and the graphic are only cleared here.
     */
    private void updateProductInfo(Task task) {
        customerIdLabel2.setText("");
        productTypeLabel.setText("");
        productTypeLabel.setGraphic(null);

        Optional<LinkedConcern> product = getLinkedConcern(task, LinkedConcernType.PRODUCT);
        if (product.isPresent()) {
            productTypeLabel.setText(product.get().getEntityType());
        }
    }

    /**
     * Returns the first linked concern of the given type, or empty for a null task or when nothing
     * matches. A non-null task must return a non-null linked-concern list.
     */
    private static Optional<LinkedConcern> getLinkedConcern(Task task, LinkedConcernType type) {
        return Optional.ofNullable(task)
                .flatMap(t -> t.getLinkedConcerns()
                        .stream()
                        .filter(con -> con.getConcernType() == type)
                        .findFirst());
    }

    /**
     * Every label is cleared first, so nothing from the previous task stays visible while the
     * lookups run. A missing or blank customer id leaves the labels empty.
     */
    private void updateCustomerInfo(Task task) {
        customerIdLabel.setText("");
        nameLabel.setText("");
        emailLabel.setText("");
        homePhoneNumberLabel.setText("");
        workPhoneNumberLabel.setText("");
        mobileNumberLabel.setText("");
        latestBillLabel.setText("");

        Optional<String> customerId = getLinkedConcern(task, LinkedConcernType.CUSTOMER)
                .map(LinkedConcern::getEntityId);
        if (customerId.isPresent()) {
            if (StringUtils.isNotBlank(customerId.get())) {
                // The three calls run in parallel and each callback fills only its own labels, so
                // they may finish in any order.
                shell.executeInParallel(
                        ServiceInvocation.create("Loading customer info ...", () -> userServices.getCustomer(customerId.get()).execute())
                                .onSuccess(customer -> {
                                    // The task may have changed while the call ran. The identity
                                    // check drops results for an earlier task so they don't
                                    // overwrite the current task's labels.
                                    if (getTask() != task) return;
                                    customerIdLabel.setText("#" + customer.getId());
                                    nameLabel.setText(customer.getFullName());
                                }),
                        ServiceInvocation.create("Loading latest customer bill ...", () -> billingServices.getCustomerBills(customerId.get()).execute())
                                .onSuccess(bills -> {
                                    if (getTask() != task) return;
                                    // Skips bills without a due date, sorts the rest by due date
                                    // in reverse and takes the first, which is the bill due
                                    // latest. With two dated bills, the one due later is picked.
                                    Optional<Bill> latestBill = bills.stream()
                                            .filter(b -> b.getDueDate() != null)
                                            .sorted(Comparator.comparing(Bill::getDueDate)
                                                    .reversed())
                                            .findFirst();
                                    if (latestBill.isPresent()) {
                                        Bill bill = latestBill.get();
                                        List<Charge> charges = bill.getCharges();
                                        if (!charges.isEmpty()) {
                                            // Only the first charge's total fee is shown, as UK
                                            // currency, so 12.5 is displayed as £12.50.
                                            Charge charge = charges.getFirst();
                                            latestBillLabel.setText(NumberFormat.getCurrencyInstance(Locale.UK).format(charge.getTotalFee()));
                                        }
                                    }
                                }),
                        ServiceInvocation.create("Loading customer contact ...", () -> userServices.getContacts(customerId.get()).execute())
                                .onSuccess(contacts -> {
                                    if (getTask() != task) return;
                                    // Without a primary contact, the contact labels stay empty
                                    // from the reset above.
                                    Contact primary = contacts.getPrimary();
                                    if (primary != null) {
                                        emailLabel.setText(primary.getEmailAddress());
                                        homePhoneNumberLabel.setText(primary.getHomeTelephoneNumber());
                                        workPhoneNumberLabel.setText(primary.getWorkTelephoneNumber());
                                        mobileNumberLabel.setText(primary.getMobileNumber());
                                    }
                                })
                );
            }
        }
    }

    /**
     * For a task with an id, this rebuilds the five detail items and reloads the task's tags;
     * otherwise it clears the items. The TAGS item shares tags and availableTags, so user edits
     * flow back to the tags listener.
     */
    private void updateDetailPropertiesView(Task task) {
        if (task != null && task.getId() != null) {
            // Cleared before loadingTags is set, so the listener sees only a removal, which it
            // ignores.
            tags.clear();

            PropertyView.StatusItem<TaskStatus> statusItem = new PropertyView.StatusItem<>("STATUS", task.getTaskStatus(), true);
            statusItem.setStatusSelectionView(
                    new StatusSelectionView(status -> EnumUtil.formatEnumNameAsCapitalized(((TaskStatus) status).name()),
                            TaskStatus.values())
            );
            PropertyView.DateBasedOnZonedDateTimeItem createdOnItem = new PropertyView.DateBasedOnZonedDateTimeItem("CREATED ON", task.getCreatedDate() != null ? task.getCreatedDate().toZonedDateTime() : null, false);
            PropertyView.DueByDateItem dueByLocalDateItem = new PropertyView.DueByDateItem("DUE BY", task.getDueDate() != null ? task.getDueDate().toLocalDate() : null, true);
            PropertyView.StringItem descriptionItem = new PropertyView.StringItem("DESCRIPTION", task.getDescription(), true);
            descriptionItem.setWrapText(true);
            descriptionItem.setEnableMultilineEditing(true);
            PropertyView.TagsItem<Tag> tagsItem = new PropertyView.TagsItem<>("TAGS", tags, true, Tag::getName);
            tagsItem.setAvailableTags(availableTags);
            // Tags the user types start with no id, which tells the tags listener to create them
            // through the service before linking them.
            tagsItem.setNewItemProducer(text -> {
                Tag newTag = new Tag();
                newTag.setName(text);
                return newTag;
            });
            detailsPropertyView.getItems().setAll(
                    statusItem,
                    createdOnItem,
                    dueByLocalDateItem,
                    descriptionItem,
                    tagsItem
            );

            // suppresses the tag listener while the linked tags are being loaded
            loadingTags = true;

            // onFinally lowers the flag whether the load succeeds or fails, so tags the user adds
            // afterwards are linked again.
            shell.execute(ServiceInvocation.create("Loading tags linked to task ...",
                    () -> workflowManagementServices.getTagsAssignedToTask(task.getId()).execute())
                    .onSuccess(tags::setAll)
                    .onFinally(() -> loadingTags = false));
        } else {
            detailsPropertyView.getItems().clear();
        }
    }

    /**
     * A missing task, id or satisfaction clears the items shown for the previous task.
     */
    private void updateSatisfactionPropertiesView(Task task) {
        // specs is refilled in place, and a new SCORE and SPECS pair replaces the items from the
        // previous task.
        if (task != null && task.getId() != null) {
            Satisfaction satisfaction = task.getSatisfaction();
            if (satisfaction != null) {
                specs.setAll(satisfaction.getSpecs());
                PropertyView.RatingItem ratingItem = new PropertyView.RatingItem("SCORE", satisfaction.getRating(), false);
                PropertyView.TagsItem<SatisfactionSpecification> tagsItem = new PropertyView.TagsItem<>("SPECS", specs, true);
                satisfactionPropertyView.getItems().setAll(
                        ratingItem,
                        tagsItem
                );
            } else {
                satisfactionPropertyView.getItems().clear();
            }
        } else {
            satisfactionPropertyView.getItems().clear();
        }
    }

    /**
     * The combo box lists the task's resolution templates. A missing task or id clears the list.
     */
    private void updateResolutionComboBox(Task task) {
        if (task != null && task.getId() != null) {
            List<ResolutionTemplate> resolutionTemplates = task.getResolutionTemplates();
            resolutionComboBox.getItems().setAll(resolutionTemplates);
        } else {
            resolutionComboBox.getItems().clear();
        }
    }

    /**
     * The task shown by every pane; null means nothing is shown. Setting it triggers the refresh
     * listener registered in initialize.
     */
    private final ObjectProperty<Task> task = new SimpleObjectProperty<>(this, "task");

    public Task getTask() {
        return task.get();
    }

    public ObjectProperty<Task> taskProperty() {
        return task;
    }

    public void setTask(Task task) {
        this.task.set(task);
    }

}
