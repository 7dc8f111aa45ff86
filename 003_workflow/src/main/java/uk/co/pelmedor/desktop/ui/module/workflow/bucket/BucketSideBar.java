/*
 * Compact side bar for a bucket session that shows the bucket only by its id, with no status
 * label.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.desktop.ui.module.workflow.BucketSession;

@Singleton
public class BucketSideBar extends SmallSideBar<BucketSession, Bucket, TaskStatus> {

    public BucketSideBar() {
        // The label is hidden and also unmanaged, so it takes no room in the layout.
        getStatusLabel().setVisible(false);
        getStatusLabel().setManaged(false);
    }

    @Override
    protected void loadData(Bucket bucket) {
        // For example, a bucket with id 42 is shown as #42. The bucket must not be null here,
        // because its id is read without a check.
        setName("#" + bucket.getId());
    }
}
