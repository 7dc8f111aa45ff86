/*
 * Form view for editing a task. Its presenter is the EditTaskController, reached by a cast in
 * getController, and unlike the bucket views it is not marked as a singleton.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.dialogs;

import com.google.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class EditTaskView extends PelmedorFXMLView {

    @Inject
    public EditTaskView(CrmShell shell) {
        super(shell);
    }

    public EditTaskController getController() {
        return (EditTaskController) getPresenter();
    }
}
