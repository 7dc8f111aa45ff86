/*
 * Hosts the view of whichever workflow session the module has selected.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.workflow;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowManagementModule;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowSession;

@Singleton
public class WorkflowSessionView extends SessionView<WorkflowSession> {

    @Inject
    public WorkflowSessionView(CrmShell shell, WorkflowManagementModule module) {
        super(shell);

        // Binding to the module's selection switches this view whenever the selection changes;
        // while the binding holds, the session property cannot be set directly.
        sessionProperty().bind(module.selectedWorkflowSessionProperty());

        getStyleClass().add("workflow-session-view");
    }
}
