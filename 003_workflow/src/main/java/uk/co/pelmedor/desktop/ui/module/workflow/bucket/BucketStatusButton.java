/*
 * Status button that offers every TaskStatus value and labels each one through a single shared
 * TaskStatusUtil, which turns a status into its display name.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;
import uk.co.pelmedor.desktop.ui.module.workflow.TaskStatusUtil;

public class BucketStatusButton extends StatusButton<TaskStatus> {

    private static final TaskStatusUtil statusUtil = new TaskStatusUtil();

    public BucketStatusButton() {
        super(status -> statusUtil.getDisplayName(status), TaskStatus.values());
    }

}
