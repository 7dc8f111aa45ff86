/*
 * Shows one Incident as a launch-pad card with its name and task counters, and a context menu to
 * add a task to it or delete it. It follows the bucket card's pattern: the name comes from the
 * item property, and the counters come from the controller's per-incident total and overdue maps.
 * It registers no open handler and no "Open" menu entry. Menu actions call getItem() at click
 * time.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

import com.google.inject.Inject;

import javafx.beans.InvalidationListener;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.workflow.management.model.Incident;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;

public final class IncidentItemView extends SimpleWorkflowItemViewBase<Incident> {

    @Inject
    public IncidentItemView(final LaunchPadController launchPadController) {
        super(launchPadController);

        getStyleClass().addAll("item-view", "incident-item-view");

        itemProperty().addListener((InvalidationListener) it -> {
            final var incident = getItem();

            if (incident != null) {
                nameLabel.setText(incident.getName());
            }
        });

        // These listeners fire on a change to any incident's entry; updateCounters filters by this
        // view's incident id.
        launchPadController.totalIncidentTasksMap.addListener((InvalidationListener) it -> updateCounters());
        launchPadController.overdueIncidentTasksMap.addListener((InvalidationListener) it -> updateCounters());

        final var newTask = new MenuItem("New Task");
        newTask.setOnAction(evt -> {
            launchPadController.onAddTaskToIncident(getItem());
        });
        getMenuItems().add(newTask);

        final var deleteItem = new MenuItem("Delete Incident");
        deleteItem.setOnAction(evt -> {
            launchPadController.onDeleteIncident(getItem());
        });
        getMenuItems().add(deleteItem);
    }

    @Override
    protected void updateCounters() {
        final var incident = getItem();

        // Without an item, nothing is recomputed and the counter labels keep what they last
        // showed.
        if (incident != null) {
            // Ids absent from either map count as 0, so a new incident with no tasks shows "0
            // task" and no overdue part.
            final Integer total = getLaunchPadController().totalIncidentTasksMap.getOrDefault(incident.getId(), 0);
            final Integer overdue = getLaunchPadController().overdueIncidentTasksMap.getOrDefault(incident.getId(), 0);

            updateCounters(total, overdue);
        }
    }
}
