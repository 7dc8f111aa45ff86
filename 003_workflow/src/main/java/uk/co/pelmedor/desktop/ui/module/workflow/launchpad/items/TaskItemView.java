/*
 * Shows one Task as a small card. The card has a "#id" super-title, the name as title, the status,
 * the creation time, and three columns for assignee, creation date and due date. Every field is
 * filled from the item property listener. The context menu is rebuilt from the TasksView each time
 * it opens, so setTasksView must be called before the menu is first shown.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

import jakarta.inject.Inject;

import java.time.OffsetDateTime;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.TasksView;

public final class TaskItemView extends WorkflowItemViewBase<Task> {

    @Inject
    private CrmShell shell;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Inject
    private InfoBus infoBus;

    /**
     * This field is not injected; it is set only through setTasksView.
     */
    private TasksView tasksView;

    @Inject
    public TaskItemView(final LaunchPadController launchPadController) {
        super(launchPadController);

        getStyleClass().addAll("item-view", "task-item-view");

        setSmall(true);
        // The menu button stays available even though this view adds nothing to getMenuItems();
        // its entries are supplied when it shows.
        setShowMenuButtonWhenEmpty(true);

        // Setup the menu button
        getMenuButton().setOnShowing(evt -> {
            // Rebuilding on every showing means the entries always match the task held at the
            // moment the menu opens.
            getMenuButton().getItems().setAll(getTasksView().getMenuItems(getItem()));
        });

        final var gridPane = getGridPane();

        // Assigned To
        final var assignedToFieldTitleLabel = createFieldTitleLabel("Assigned To");
        final Label assignedToFieldValueLabel = createFieldValueLabel();
        gridPane.add(createColumnBox(assignedToFieldTitleLabel, assignedToFieldValueLabel), 0, 0);

        // Created on
        gridPane.add(createCreatedOnBox(), 1, 0);

        // Due Date
        final var dueDateTitleLabel = createFieldTitleLabel("Due Date");
        final var dueDateValueLabel = createFieldValueLabel();
        dueDateValueLabel.getStyleClass().add("due-date-label");
        gridPane.add(createColumnBox(dueDateTitleLabel, dueDateValueLabel), 2, 0);


        itemProperty().addListener((InvalidationListener) it -> {
            // Clear the previous items
            getMenuItems().clear();

            final var task = getItem();
            // A null task leaves all labels and titles with their previous values.
            if (task != null) {
                setSuperTitle("#" + task.getId());
                setTitle(task.getName());
                setStatus(task.getTaskStatus());
                // The creation date is required here; a task without one would throw on this
                // conversion.
                setCreatedOn(task.getCreatedDate().toZonedDateTime());

                // Assigned To
                assignedToFieldValueLabel.setText(task.getAssignedTo());

                // Due date
                dueDateValueLabel.getStyleClass().remove("over-due-date");
                // The overdue style is removed first so that a view reused for another task does
                // not carry it over. It is re-added only if the due date is strictly before the
                // current time when the item is set. For example, a task due at 09:00 set at 10:00
                // gets the style, while one set at 08:00 stays unstyled after 09:00 until the item
                // changes again.
                final var dueDate = task.getDueDate();
                if (dueDate != null) {
                    dueDateValueLabel.setText(format(dueDate));

                    if (dueDate.isBefore(OffsetDateTime.now())) {
                        dueDateValueLabel.getStyleClass().add("over-due-date");
                    }
                } else {
                    // A missing due date shows this text and never gets the overdue style.
                    dueDateValueLabel.setText("No due date");
                }
            }
        });
    }

    public TasksView getTasksView() {
        return tasksView;
    }

    public void setTasksView(final TasksView tasksView) {
        this.tasksView = tasksView;
    }
}
