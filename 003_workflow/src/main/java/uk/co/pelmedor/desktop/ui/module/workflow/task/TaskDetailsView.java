/*
 * Singleton view for the task details screen that returns its presenter as a
 * TaskDetailsController. The cast throws ClassCastException if the presenter is of another type.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.task;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class TaskDetailsView extends PelmedorFXMLView {

    @Inject
    public TaskDetailsView(CrmShell shell) {
        super(shell);
    }

    public TaskDetailsController getController() {
        return (TaskDetailsController) getPresenter();
    }

}
