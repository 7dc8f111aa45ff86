/*
 * Singleton view for the task audit screen that returns its presenter as a TaskAuditController.
 * The cast throws ClassCastException if the presenter is of another type.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.task;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class TaskAuditView extends PelmedorFXMLView {

    @Inject
    public TaskAuditView(CrmShell shell) {
        super(shell);
    }

    public TaskAuditController getController() {
        return (TaskAuditController) getPresenter();
    }

}
