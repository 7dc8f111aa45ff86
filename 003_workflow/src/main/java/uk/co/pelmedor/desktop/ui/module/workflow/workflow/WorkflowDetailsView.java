/*
 * Loads the workflow details view through the shell-aware FXML view base and hands callers its
 * presenter, cast to the details controller.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.workflow;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class WorkflowDetailsView extends PelmedorFXMLView {

    @Inject
    public WorkflowDetailsView(CrmShell shell) {
        super(shell);
    }

    public WorkflowDetailsController getController() {
        return (WorkflowDetailsController) getPresenter();
    }
}
