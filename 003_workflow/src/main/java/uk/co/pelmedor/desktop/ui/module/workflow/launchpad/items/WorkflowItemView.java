/*
 * Shows one Workflow as a launch-pad card with its name and task counters. Its context menu opens
 * the workflow, adds a task to it or deletes it. The name comes from the item property. The
 * counters come from the controller's per-workflow total and overdue maps, and are refreshed on
 * any change to either map or to the item. Opening goes through the module's showWorkflow, and
 * every menu action uses the item held at click time.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

import com.google.inject.Inject;

import javafx.beans.InvalidationListener;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;

public final class WorkflowItemView extends SimpleWorkflowItemViewBase<Workflow> {

    @Inject
    public WorkflowItemView(final LaunchPadController launchPadController) {
        super(launchPadController);

        getStyleClass().addAll("item-view", "workflow-item-view");

        itemProperty().addListener((InvalidationListener) it -> {
            final var workflow = getItem();

            if (workflow != null) {
                nameLabel.setText(workflow.getName());
            }
        });

        // Changes to any workflow's entry cause a recount; only this workflow's id is read back.
        launchPadController.totalWorkflowTasksMap.addListener((InvalidationListener) it -> updateCounters());
        launchPadController.overdueWorkflowTasksMap.addListener((InvalidationListener) it -> updateCounters());

        // Setup open item handler
        setOnOpenItem(item -> {
            launchPadController.getModule().showWorkflow(item);
        });

        final var openItem = new MenuItem("Open Workflow");
        openItem.setOnAction(evt -> {
            // The menu entry reuses the open handler set above rather than calling the module
            // directly.
            getOnOpenItem().accept(getItem());
        });
        getMenuItems().add(openItem);

        final var newTask = new MenuItem("New Task");
        newTask.setOnAction(evt -> {
            launchPadController.onAddTaskToWorkflow(getItem());
        });
        getMenuItems().add(newTask);

        final var deleteItem = new MenuItem("Delete Workflow");
        deleteItem.setOnAction(evt -> {
            launchPadController.onDeleteWorkflow(getItem());
        });
        getMenuItems().add(deleteItem);
    }

    @Override
    protected void updateCounters() {
        final var workflow = getItem();

        if (workflow != null) {
            // Absent ids count as 0. For example, a total of 1 with no overdue entry shows "1
            // task" alone.
            final Integer total = getLaunchPadController().totalWorkflowTasksMap.getOrDefault(workflow.getId(), 0);
            final Integer overdue = getLaunchPadController().overdueWorkflowTasksMap.getOrDefault(workflow.getId(), 0);

            updateCounters(total, overdue);
        }
    }
}
