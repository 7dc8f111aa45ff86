/*
 * Loads the workflow overview view through the shell-aware FXML view base and hands callers its
 * presenter, cast to the overview controller.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.workflow;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class WorkflowOverviewView extends PelmedorFXMLView {

    @Inject
    public WorkflowOverviewView(CrmShell shell) {
        super(shell);
    }

    public WorkflowOverviewController getController() {
        return (WorkflowOverviewController) getPresenter();
    }
}
