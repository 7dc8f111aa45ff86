/*
 * Backs the task edit form. It places the injected user, task and tag search fields into FXML
 * placeholders, sets up the priority box, the attachment area and the validation checks, and moves
 * data between the form and a Task. Setting the task resets the form and refills it, fetching each
 * linked task from the workflow service in the background. save copies the form back into the same
 * Task and rebuilds its linked parties, linked tasks and tags. A task must be set before save, and
 * the validator is exposed so the caller can check the form before saving.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.dialogs;

import com.dlsc.gemsfx.ResizableTextArea;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.workflow.management.model.LinkedParty;
import uk.co.pelmedor.crm.workflow.management.model.LinkedTask;
import uk.co.pelmedor.crm.workflow.management.model.LinkedTaskRelationship;
import uk.co.pelmedor.crm.workflow.management.model.PartyRole;
import uk.co.pelmedor.crm.workflow.management.model.Priority;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FileDropArea;
import uk.co.pelmedor.desktop.crmshell.model.AttachmentStatus;
import uk.co.pelmedor.desktop.crmshell.model.UploadAttachment;
import uk.co.pelmedor.desktop.crmshell.search.MultipleTasksSearchField;
import uk.co.pelmedor.desktop.crmshell.search.TaskSearchField;
import uk.co.pelmedor.desktop.crmshell.search.TaskTagsSearchField;
import uk.co.pelmedor.desktop.crmshell.search.UserSearchField;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class EditTaskController implements Initializable {

    @FXML
    private StackPane assignedToStackPane;

    @FXML
    private StackPane reportedByStackPane;

    @FXML
    private TextField titleField;

    @FXML
    private CrmCalendarPicker dueDatePicker;

    @FXML
    private ComboBox<Priority> priorityBox;

    @FXML
    private ResizableTextArea descriptionTextArea;

    @FXML
    private StackPane parentTaskSearchFieldStackPane;

    @FXML
    private StackPane relatedTaskSearchFieldStackPane;

    @FXML
    private StackPane tagsFieldStackPane;

    @FXML
    private FileDropArea attachmentsDropArea;

    @Inject
    private UserSearchField assignedToSearchField;

    @Inject
    private UserSearchField reportedBySearchField;

    @Inject
    private TaskSearchField parentTaskSearchField;

    @Inject
    private MultipleTasksSearchField relatedTaskSearchField;

    @Inject
    private TaskTagsSearchField tagsField;

    @Inject
    private Validator validator;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Inject
    private CrmShell shell;

    /**
     * Exposed as a property, but in this class it is only cleared by updateView. The related tasks
     * that save writes come from relatedTaskSearchField, not from this list.
     */
    private final ListProperty<Task> relatedTasks = new SimpleListProperty<>(this, "relatedTasks",
            FXCollections.observableArrayList());

    /**
     * The task being edited. Setting it refills the form, and save writes back into this same
     * object, so callers see the edits on the instance they passed in.
     */
    private final ObjectProperty<Task> task = new SimpleObjectProperty<>(this, "task");

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        assignedToSearchField.setPromptText("Search user ...");
        reportedBySearchField.setPromptText("Search user ...");
        parentTaskSearchField.setPromptText("Search for parent task ...");
        relatedTaskSearchField.setPromptText("Search for related tasks ...");
        tagsField.setPromptText("Create new or find existing tags ...");

        // The injected search fields are not declared in the FXML, so each one becomes the only
        // child of its placeholder stack pane.
        assignedToStackPane.getChildren().setAll(assignedToSearchField);
        reportedByStackPane.getChildren().setAll(reportedBySearchField);
        parentTaskSearchFieldStackPane.getChildren().setAll(parentTaskSearchField);
        relatedTaskSearchFieldStackPane.getChildren().setAll(relatedTaskSearchField);
        tagsFieldStackPane.getChildren().setAll(tagsField);

        priorityBox.getItems().setAll(Priority.values());
        // The binding creates a new PriorityCell each time the selected value changes and installs
        // it as the button cell.
        priorityBox.buttonCellProperty().bind(
                Bindings.createObjectBinding(PriorityCell::new, priorityBox.valueProperty()));

        // Dropdown rows use the same cell type, so the list and the button show the same icon and
        // text.
        priorityBox.setCellFactory(listView -> new PriorityCell());

        // The invalidation listener keeps firing because updateView reads the property through
        // getTask, which makes it valid again. Setting the same task instance again leaves the
        // property unchanged, so the form is not refilled.
        task.addListener((InvalidationListener) observable -> updateView());

        // Deleting only removes the entry from the area's own list.
        attachmentsDropArea.setOnDeleteAttachment(attachment -> attachmentsDropArea.getAttachments().remove(attachment));
        // The file's contents are not read here. An attachment is built from the file's name and
        // byte length and added already marked COMPLETED; for example, a 2048-byte file gives an
        // attachment of that name with length 2048.
        attachmentsDropArea.setOnUploadFile(file -> {
            UploadAttachment attachment = new UploadAttachment(file.getName(), file.length());
            attachment.setStatus(AttachmentStatus.COMPLETED);
            attachmentsDropArea.getAttachments().add(attachment);
        });

        createChecks();
    }

    /**
     * Each check decorates one field and depends on one property. With immediateClear, an error is
     * removed as soon as the value changes, and the check is evaluated again when the validator
     * runs. A caller reads the outcome through getValidator.
     */
    private void createChecks() {
        validator.createCheck()
                .decorates(assignedToSearchField).decoratingWith(new FormDecorationFactory())
                .dependsOn("assignee", assignedToSearchField.selectedItemProperty())
                .immediateClear()
                .withMethod(ctx -> {
                    User user = ctx.get("assignee");
                    // Both user fields are required. updateView always leaves them empty, so an
                    // edited task fails this check and the reporter check until an assignee and a
                    // reporter are chosen again.
                    if (user == null) {
                        ctx.error("Missing assignee.");
                    }
                });

        validator.createCheck()
                .decorates(reportedBySearchField).decoratingWith(new FormDecorationFactory())
                .dependsOn("reporter", reportedBySearchField.selectedItemProperty())
                .immediateClear()
                .withMethod(ctx -> {
                    User user = ctx.get("reporter");
                    // Same rule as the assignee check, keyed on the reporter field.
                    if (user == null) {
                        ctx.error("Missing reporter.");
                    }
                });

        validator.createCheck()
                .decorates(titleField).decoratingWith(new FormDecorationFactory())
                .dependsOn("title", titleField.textProperty())
                .immediateClear()
                .withMethod(ctx -> {
                    String title = ctx.get("title");
                    // Blank covers null, empty and whitespace-only text, so a title of three
                    // spaces is rejected.
                    if (StringUtils.isBlank(title)) {
                        ctx.error("Missing title.");
                    }
                });

        validator.createCheck()
                .decorates(priorityBox).decoratingWith(new FormDecorationFactory())
                .dependsOn("priority", priorityBox.valueProperty())
                .immediateClear()
                .withMethod(ctx -> {
                    Priority priority = ctx.get("priority");
                    // updateView sets the box to the task's priority, so a task without a priority
                    // fails here until a value is picked.
                    if (priority == null) {
                        ctx.error("Missing priority.");
                    }
                });

        validator.createCheck()
                .decorates(dueDatePicker).decoratingWith(new FormDecorationFactory())
                .dependsOn("dueDate", dueDatePicker.valueProperty())
                .immediateClear()
                .withMethod(ctx -> {
                    LocalDate date = ctx.get("dueDate");
                    // Leaving the due date empty is allowed. A date is rejected only when it lies
                    // strictly before today in the system's default zone, so today passes and
                    // yesterday fails.
                    if (date != null) {
                        if (date.isBefore(LocalDate.now())) {
                            ctx.error("The due date can not be in the past.");
                        }
                    }
                });

        validator.createCheck()
                .decorates(descriptionTextArea).decoratingWith(new FormDecorationFactory())
                .dependsOn("description", descriptionTextArea.textProperty())
                .immediateClear()
                .withMethod(ctx -> {
                    String text = ctx.get("description");
                    // As with the title, a description made only of spaces or line breaks is
                    // rejected.
                    if (StringUtils.isBlank(text)) {
                        ctx.error("Missing description.");
                    }
                });
    }

    private void updateView() {
        Task task = getTask();
        // Every field is reset first, so values from a previously shown task never remain, and a
        // null task leaves an empty form.
        assignedToSearchField.setSelectedItem(null);
        reportedBySearchField.setSelectedItem(null);
        titleField.setText("");
        dueDatePicker.setValue(null);
        priorityBox.setValue(null);
        descriptionTextArea.setText("");
        attachmentsDropArea.getAttachments().clear();
        parentTaskSearchField.setSelectedItem(null);
        // The assignee and reporter of the task are not loaded back.
        relatedTaskSearchField.setSelectedItem(null);
        relatedTaskSearchField.getTags().clear();
        tagsField.getTags().clear();
        relatedTasks.clear();

        if (task != null) {
            titleField.setText(task.getName());
            descriptionTextArea.setText(task.getDescription());
            OffsetDateTime dueDate = task.getDueDate();
            if (dueDate != null) {
                // Only the date part in the stored offset is shown; the time of day is dropped.
                dueDatePicker.setValue(dueDate.toLocalDate());
            }
            priorityBox.setValue(task.getPriority());
            // The links and tags are loaded back, so that save writes them again: each linked task
            // is fetched by its id, the PARENT one into the parent field, the others as related.
            tagsField.getTags().setAll(task.getTags());
            // One request is made per linked task. The answers arrive asynchronously and in any
            // order, so the related tags fill in completion order, and if several links are PARENT
            // the last answer to arrive wins.
            task.getLinkedTasks().forEach(linkedTask -> shell.execute(ServiceInvocation
                    .<Task>create("Loading linked task ...", () -> workflowManagementServices.getTaskById(linkedTask.getTaskId()).execute())
                    .onSuccess(linked -> {
                        if (linkedTask.getRelationship() == LinkedTaskRelationship.PARENT) {
                            parentTaskSearchField.setSelectedItem(linked);
                        } else {
                            relatedTaskSearchField.getTags().add(linked);
                        }
                    })));
        }

    }

    public Validator getValidator() {
        return validator;
    }

    /**
     * A task must be set, because the values are written into it without a null check. The fields
     * are copied as they stand; validation is not run here.
     */
    public void save() {
        Task task = getTask();
        task.setName(titleField.getText());
        task.setDescription(descriptionTextArea.getText());
        task.setPriority(priorityBox.getValue());
        LocalDate dueDate = dueDatePicker.getValue();
        // A due date is stored as the start of that day in the system's time zone; for example,
        // 5 March in London becomes 2025-03-05T00:00Z.
        task.setDueDate(dueDate != null ? dueDate.atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime() : null);

        User assignee = assignedToSearchField.getSelectedItem();
        // Linked parties are rebuilt from nothing: at most one ASSIGNED_TO entry and one
        // REPORTED_BY entry, in that order. Any other parties on the task are dropped.
        task.getLinkedParties().clear();
        if (assignee != null) {
            LinkedParty assignedToParty = new LinkedParty();
            assignedToParty.setPartyId(assignee.getPartyId());
            assignedToParty.setPartyRole(PartyRole.ASSIGNED_TO);
            // The display name joins first and last name with one space, so first name A and last
            // name B give A B.
            assignedToParty.setPartyName(assignee.getFirstName() + " " + assignee.getLastName());
            task.getLinkedParties().add(assignedToParty);
        }

        User reportedBy = reportedBySearchField.getSelectedItem();
        if (reportedBy != null) {
            LinkedParty reportedByParty = new LinkedParty();
            reportedByParty.setPartyId(reportedBy.getPartyId());
            reportedByParty.setPartyRole(PartyRole.REPORTED_BY);
            reportedByParty.setPartyName(reportedBy.getFirstName() + " " + reportedBy.getLastName());
            task.getLinkedParties().add(reportedByParty);
        }

        // Linked tasks are rebuilt the same way: the parent first with PARENT, then one OTHER link
        // per related task, in the order of the search field's tags.
        task.getLinkedTasks().clear();
        Task parentTask = parentTaskSearchField.getSelectedItem();
        if (parentTask != null) {
            LinkedTask linkedParentTask = new LinkedTask();
            linkedParentTask.setTaskId(parentTask.getId());
            linkedParentTask.setRelationship(LinkedTaskRelationship.PARENT);
            task.getLinkedTasks().add(linkedParentTask);
        }

        // This local list holds the search field's tags. It shadows the relatedTasks property by
        // name and is a different list.
        List<Task> relatedTasks = relatedTaskSearchField.getTags();
        if (relatedTasks != null) {
            relatedTasks.forEach(relatedTask -> {
                LinkedTask linkedRelatedTask = new LinkedTask();
                linkedRelatedTask.setTaskId(relatedTask.getId());
                linkedRelatedTask.setRelationship(LinkedTaskRelationship.OTHER);
                task.getLinkedTasks().add(linkedRelatedTask);
            });
        }

        // Tags are replaced, not merged, so tags removed in the form disappear from the task.
        task.getTags().clear();
        task.getTags().addAll(tagsField.getTags());
    }

    public ObservableList<Task> getRelatedTasks() {
        return relatedTasks.get();
    }

    public ListProperty<Task> relatedTasksProperty() {
        return relatedTasks;
    }

    public void setRelatedTasks(ObservableList<Task> relatedTasks) {
        this.relatedTasks.set(relatedTasks);
    }

    public Task getTask() {
        return task.get();
    }

    public ObjectProperty<Task> taskProperty() {
        return task;
    }

    public void setTask(Task task) {
        this.task.set(task);
    }

    /**
     * List cell used by both the priority dropdown and its button. It shows the title-cased enum
     * name, a style derived from the value, and one icon per priority.
     */
    static class PriorityCell extends ListCell<Priority> {

        private final FontIcon fontIcon = new FontIcon();

        public PriorityCell() {
            getStyleClass().add("priority-list-cell");
            setGraphic(fontIcon);
        }
        @Override
        protected void updateItem(Priority priority, boolean empty) {
            super.updateItem(priority, empty);
            // Empty rows and a null value clear only the text.
            if (empty || priority == null) {
                setText("");
            } else {
                UIUtil.updateStyleFromEnum(this, priority);
                setText(EnumUtil.formatEnumNameAsTitleCase(priority));

                // Each of the four priorities sets its matching icon on the single FontIcon that
                // each cell creates.
                switch (priority) {
                    case LOW:
                        fontIcon.setIconCode(CrmIcon.PRIORITY_LOW);
                        break;
                    case MEDIUM:
                        fontIcon.setIconCode(CrmIcon.PRIORITY_MEDIUM);
                        break;
                    case HIGH:
                        fontIcon.setIconCode(CrmIcon.PRIORITY_HIGH);
                        break;
                    case IMMEDIATE_ATTENTION:
                        fontIcon.setIconCode(CrmIcon.PRIORITY_IMMEDIATE_ATTENTION);
                        break;
                }
            }
        }
    }
}
