/*
 * Shows a header for the session's workflow: its name, task status, task count, overdue count and
 * a calendar marking the days tasks are due. loadData copies the name and status from the workflow
 * and fetches its tasks into a shared list. A listener on that list recomputes the count label,
 * the marked days and the overdue count whenever the list changes. The status button is bound both
 * ways to a property whose changes are written back to the session's workflow, and editing the
 * name reloads the header.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.workflow;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.workflow.TaskStatusButton;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowSession;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.CrmCalendarViewWithMarkedDays;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class WorkflowOverviewController extends SessionController<Workflow, WorkflowSession> {

    @FXML
    private Label overdueLabel;
    @FXML
    private Label nameLabel;
    @FXML
    private Label tasksCountLabel;
    @FXML
    private FontIcon fontIcon;
    @FXML
    private CrmCalendarViewWithMarkedDays monthView;
    @FXML
    private TaskStatusButton statusButton;
    @Inject
    private WorkflowManagementServices workflowManagementServices;
    @Inject
    private InfoBus infoBus;

    private final ObservableList<Task> tasks = FXCollections.observableArrayList();

    private final ObjectProperty<TaskStatus> taskStatus = new SimpleObjectProperty<>(this, "taskStatus");

    public void initialize(URL location, ResourceBundle resources) {
        fontIcon.setIconCode(CrmIcon.WORKFLOW);
        // With the two-way binding, a pick on the button sets taskStatus, and loadData setting
        // taskStatus updates the button.
        statusButton.statusProperty().bindBidirectional(taskStatus);
        taskStatus.addListener((InvalidationListener) it -> {
            // The status is written back and the session marked dirty only when isReady() reports
            // true; otherwise the change stays in the property and the button.
            if (isReady()) {
                getSession().getModelObject().setWorkflowTasksStatus(taskStatus.get());
                getSession().markDirty("workflow status changed");
            }
        });

        // Any task event on the info bus re-marks the calendar from the current list without
        // fetching the tasks again.
        infoBus.registerListener(Task.class, evt -> updateMonthView());

        // Runs once per change to the list, for example once for each setAll in loadData, so all
        // three displays follow the same list.
        tasks.addListener((InvalidationListener) it -> {
            tasksCountLabel.setText(tasks.size() + " tasks");
            updateMonthView();
            updateOverdueCount();
        });

        // The label is hidden at zero and reads, for example, "2 OVERDUE" when two tasks are past
        // due.
        overdueLabel.visibleProperty().bind(overdueCount.greaterThan(0));
        overdueLabel.textProperty().bind(Bindings.createStringBinding(() -> overdueCount.get() + " OVERDUE", overdueCount));
    }

    /**
     * Declared after initialize but set when the object is built, so the bindings in initialize
     * already see it.
     */
    private final IntegerProperty overdueCount = new SimpleIntegerProperty(this, "overdueCount", 0);

    /**
     * A task counts as overdue when its due date is before now; a task with no due date never does.
     */
    private void updateOverdueCount() {
        // Example: tasks due yesterday, due tomorrow and with no date give 1. The clock is read
        // again for each task, and the count changes only when the list does.
        overdueCount.set(tasks.stream().filter(task -> task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now())).toList().size());
    }

    private void updateMonthView() {
        // Each due date becomes the date in its own offset and duplicates are dropped, so three
        // tasks due on one day mark that day once.
        monthView.getMarkedDays().setAll(tasks.stream().map(task -> task.getDueDate()).filter(Objects::nonNull).map(offsetDate -> offsetDate.toLocalDate()).distinct().toList());
    }

    @FXML
    private void onEditName() {
        WorkflowSession session = getSession();
        Workflow workflow = session.getModelObject();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", workflow.getName(), true);
        dialog.setOnClose(buttonType -> {
            // Only OK applies the edit: the trimmed text becomes the name, the header reloads,
            // including a fresh task fetch, and the session is marked dirty.
            if (buttonType.equals(ButtonType.OK)) {
                workflow.setName(dialog.getValue().trim());
                loadData(workflow);
                session.markDirty("workflow name was edited");
            }
        });
    }

    @Override
    protected void loadData(Workflow workflow) {
        if (workflow != null) {
            this.taskStatus.set(workflow.getWorkflowTasksStatus());

            nameLabel.setText(workflow.getName());

            shell.execute(ServiceInvocation.create("Loading workflow tasks ...", () -> workflowManagementServices.getTasksInWorkflow(workflow.getId()).execute())
                    .onSuccess(tasks -> this.tasks.setAll(tasks)));
        }
    }

    @FXML
    private void onCreateNewTask() {
        shell.showInformation("New Task", "Not implemented, yet!");
    }

    @FXML
    private void onCreateNewWorkflow() {
        shell.showInformation("New Workflow", "Not implemented, yet!");
    }
}
