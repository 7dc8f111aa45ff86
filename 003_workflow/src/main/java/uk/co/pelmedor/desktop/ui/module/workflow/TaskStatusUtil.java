/*
 * Maps each TaskStatus to its label. The switch has no default, so a new constant stops
 * compilation and a null status throws.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;

@Singleton
public class TaskStatusUtil {

    public String getDisplayName(TaskStatus status) {
        return switch (status) {
            case TO_DO -> "To Do";
            case IN_PROGRESS -> "In Progress";
            case CLOSED -> "Closed";
        };
    }
}
