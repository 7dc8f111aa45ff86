/*
 * Fills the small sidebar of a workflow session with the workflow's task status, and uses its id
 * as the name.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.workflow;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowSession;

@Singleton
public class WorkflowSideBar extends SmallSideBar<WorkflowSession, Workflow, TaskStatus> {
  @Override
  protected void loadData(Workflow modelObject) {
    setStatus(modelObject.getWorkflowTasksStatus());
    // An id of 42, for example, is shown as "#42".
    setName("#" + modelObject.getId());
  }
}
