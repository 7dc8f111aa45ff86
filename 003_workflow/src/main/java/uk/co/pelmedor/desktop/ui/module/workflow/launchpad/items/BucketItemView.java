/*
 * Shows one Bucket as a compact launch-pad card with its name and task counters. It also gives a
 * context menu to open the bucket, add a task to it or delete it. The name is set from the item
 * property. The counters are recomputed from the controller's per-bucket total and overdue maps
 * whenever either map changes, and also when the item changes through the base class listener.
 * Menu actions call getItem() when clicked, so they act on whichever bucket the view holds at that
 * moment.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

import com.google.inject.Inject;

import javafx.beans.InvalidationListener;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;

public final class BucketItemView extends SimpleWorkflowItemViewBase<Bucket> {

    @Inject
    public BucketItemView(final LaunchPadController launchPadController) {
        super(launchPadController);

        getStyleClass().addAll("item-view", "bucket-item-view");

        // A null item leaves the name label untouched; only a non-null bucket writes its name.
        itemProperty().addListener((InvalidationListener) it -> {
            final var bucket = getItem();

            if (bucket != null) {
                nameLabel.setText(bucket.getName());
            }
        });

        // Any change to either map, for any bucket, triggers a recount here; updateCounters then
        // reads only this bucket's id, so changes to other buckets just re-render the same values.
        launchPadController.totalBucketTasksMap.addListener((InvalidationListener) it -> updateCounters());
        launchPadController.overdueBucketTasksMap.addListener((InvalidationListener) it -> updateCounters());

        // Setup the on open item handler
        setOnOpenItem(item -> {
            // Opening delegates to the module, which receives the bucket passed to the handler.
            launchPadController.getModule().showBucket(item);
        });

        final var openItem = new MenuItem("Open Bucket");
        openItem.setOnAction(evt -> {
            // The menu entry goes through the same handler registered above, so every route that
            // uses getOnOpenItem opens the bucket the same way.
            getOnOpenItem().accept(getItem());
        });
        getMenuItems().add(openItem);

        final var newTask = new MenuItem("New Task");
        newTask.setOnAction(evt -> {
            launchPadController.onAddTaskToBucket(getItem());
        });
        getMenuItems().add(newTask);

        final var deleteItem = new MenuItem("Delete Bucket");
        deleteItem.setOnAction(evt -> {
            launchPadController.onDeleteBucket(getItem());
        });
        getMenuItems().add(deleteItem);
    }

    @Override
    protected void updateCounters() {
        final var bucket = getItem();

        if (bucket != null) {
            // A missing key counts as zero. For example, a total entry of 3 and no overdue entry
            // give updateCounters(3, 0), which shows "3 tasks" with the overdue part hidden.
            final Integer total = getLaunchPadController().totalBucketTasksMap.getOrDefault(bucket.getId(), 0);
            final Integer overdue = getLaunchPadController().overdueBucketTasksMap.getOrDefault(bucket.getId(), 0);

            updateCounters(total, overdue);
        }
    }
}
