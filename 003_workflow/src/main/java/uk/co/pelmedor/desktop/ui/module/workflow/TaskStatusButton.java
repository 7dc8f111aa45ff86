/*
 * A status button that offers every TaskStatus value, labelled through one static TaskStatusUtil
 * shared by all buttons instead of an injected one.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;

public class TaskStatusButton extends StatusButton<TaskStatus> {

    private static final TaskStatusUtil statusUtil = new TaskStatusUtil();

    public TaskStatusButton() {
        super(status -> statusUtil.getDisplayName(status), TaskStatus.values());
    }
}
