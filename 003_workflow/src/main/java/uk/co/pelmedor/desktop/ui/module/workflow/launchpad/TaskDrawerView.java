/*
 * A tabbed drawer that shows one task in a Details tab and an Audit tab. Each tab's view is
 * created through an injected provider the first time its content is requested. The created view's
 * controller task property is then bound both ways to the drawer's task, so switching tasks
 * updates every tab already built. The header shows the task name as title and "#" plus the id as
 * subtitle, offers copying the id, and holds a menu of task actions. Each action uses the drawer's
 * current task.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.SectionPaneWithSegmentedButton;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.desktop.ui.module.workflow.task.TaskAuditView;
import uk.co.pelmedor.desktop.ui.module.workflow.task.TaskDetailsView;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * One shared instance, so the lazily built tab views and their bindings last across all tasks
 * shown.
 */
@Singleton
public class TaskDrawerView extends TabbedView {

    @Inject
    private Provider<TaskDetailsView> taskDetailsViewProvider;

    @Inject
    private Provider<TaskAuditView> taskAuditViewProvider;

    private final Tab detailsTab = new Tab("Details", new FontIcon(CrmIcon.MODULE_CONTRACT_MANAGEMENT));

    private final Tab auditTab = new Tab("Audit", new FontIcon(MaterialDesign.MDI_CLOCK));

    /**
     * Stays null until the Details tab first asks for content.
     */
    private TaskDetailsView taskDetailsView;

    private TaskAuditView taskAuditView;

    private final ObjectProperty<Task> task =
            new SimpleObjectProperty<>(this, "task");

    public Task getTask() {
        return task.get();
    }

    public ObjectProperty<Task> taskProperty() {
        return task;
    }

    public void setTask(Task task) {
        this.task.set(task);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Inject
    public TaskDrawerView(CrmShell shell) {
        super(shell);

        getStyleClass().add("task-drawer-view");

        // The null check makes creation and binding happen once. Later requests reuse the same
        // view, whose controller already follows the drawer's task.
        detailsTab.setContentSupplier(() -> {
            if (taskDetailsView == null) {
                taskDetailsView = taskDetailsViewProvider.get();
                taskDetailsView.getController().taskProperty().bindBidirectional(taskProperty());
            }
            return taskDetailsView.getView();
        });

        auditTab.setContentSupplier(() -> {
            if (taskAuditView == null) {
                taskAuditView = taskAuditViewProvider.get();
                taskAuditView.getController().taskProperty().bindBidirectional(taskProperty());
            }
            return taskAuditView.getView();
        });


        SectionPaneWithSegmentedButton drawerHeaderView = getHeaderView();
        drawerHeaderView.getTitleLabel().setCopyMenuItemText("Copy task ID");
        // Reads the task when the copy action runs, so it copies the id of the task shown at that
        // moment.
        drawerHeaderView.getTitleLabel().setCopyContentSupplier(() -> getTask().getId());


        // Only a non-null task updates the header, so clearing the task leaves the last title and
        // subtitle visible.
        taskProperty().addListener((InvalidationListener) it -> {
            Task task = getTask();
            if (task != null) {
                setTitle(task.getName());
                setSubtitle("#" + task.getId());
            }
        });


        getTabs().setAll(detailsTab, auditTab);

        MenuItem copyItem = new MenuItem("Copy task");
        MenuItem deleteTaskItem = new MenuItem("Delete task");
        MenuItem convertItem = new MenuItem("Convert to incident");
        Menu changeStatusItem = new Menu("Change status");

        // Each handler reads getTask() when clicked rather than when the menu is built, so one set
        // of items serves every task.
        copyItem.setOnAction(evt -> copyTask(getTask()));
        deleteTaskItem.setOnAction(evt -> deleteTask(getTask()));
        convertItem.setOnAction(evt -> convertTaskToIncident(getTask()));


        MenuItem changeStatusToToDo = new MenuItem("To Do");
        MenuItem changeStatusToInProgress = new MenuItem("In Progress");
        MenuItem changeStatusToClosed = new MenuItem("Closed");

        changeStatusToToDo.setOnAction(evt -> changeTaskStatus(getTask(), TaskStatus.TO_DO));
        changeStatusToInProgress.setOnAction(evt -> changeTaskStatus(getTask(), TaskStatus.IN_PROGRESS));
        changeStatusToClosed.setOnAction(evt -> changeTaskStatus(getTask(), TaskStatus.CLOSED));
        changeStatusItem.getItems().setAll(changeStatusToToDo, changeStatusToInProgress, changeStatusToClosed);


        getHeaderView().getMenuItems().setAll(copyItem, deleteTaskItem, convertItem, changeStatusItem);

        // Field-injected providers are set only after the constructor returns. Deferring the
        // selection means any content supplier it triggers runs once they are available.
        Platform.runLater(() -> {
            setSelectedTab(detailsTab);
        });
    }

    private void changeTaskStatus(Task task, TaskStatus status) {
        getShell().showInformation("Change Status", "Not implemented, yet");
    }

    private void convertTaskToIncident(Task task) {
        getShell().showInformation("Convert to Incident", "Not implemented, yet");
    }

    private void copyTask(Task task) {
        getShell().showInformation("Copy Task", "Not implemented, yet");
    }

    private void deleteTask(Task task) {
        getShell().showInformation("Delete Task", "Not implemented, yet");
    }
}
