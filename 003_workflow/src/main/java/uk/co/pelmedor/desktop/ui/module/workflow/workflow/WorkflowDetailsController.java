/*
 * Shows the tasks of the workflow in the current session as a task list, and keeps that list, the
 * server and the session in step. initialize wires the list to the shell, sends status changes to
 * the workflow service and listens for workflow updates on the info bus. loadData, given the
 * session's workflow, fetches its tasks and moves the list's loading pane to success or error.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.workflow;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowSession;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.TasksView;

@Singleton
public class WorkflowDetailsController extends SessionController<Workflow, WorkflowSession> {

    @FXML
    private TasksView tasksView;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    public void initialize(URL location, ResourceBundle resources) {
        // The task list comes from FXML rather than from the injector, so its injected members are
        // filled here before it is configured.
        shell.getContext().injectMembers(tasksView);
        tasksView.setShell(shell);
        tasksView.setShowIndexNumbers(true);
        tasksView.setShowOpenButton(true);

        tasksView.setOnChangeTaskStatus((task, newTaskStatus) -> {
            // The update call addresses the task by id, so nothing is sent for a task whose id is
            // blank.
            if (StringUtils.isNotBlank(task.getId())) {
                // On success the returned task is published as an update of the original task, so
                // other listeners can match it against the old object.
                shell.execute(ServiceInvocation.create("Changing workflow task status ...", () -> workflowManagementServices.updateTaskStatusById(task.getId(), newTaskStatus).execute())
                        .onSuccess(updatedTask -> infoBus.updated(updatedTask, task)));
            }
        });

        infoBus.registerListener(Workflow.class, (evt) -> {
            if (evt.getType() == InfoBus.EventType.UPDATED && (getSession() != null)) {
                // Only an update to the workflow this session shows replaces its model object; the
                // ids are compared null-safely.
                if (Objects.equals(getSession().getModelObject().getId(), evt.getOldModelObject().getId())) {
                    getSession().setModelObject(evt.getModelObject());
                }
            }
        });
    }

    @Override
    protected void updateSession(WorkflowSession oldSession, WorkflowSession newSession) {
        super.updateSession(oldSession, newSession);
    }

    @Override
    protected void loadData(Workflow workflow) {
        tasksView.getLoadingPane().load();

        if (workflow != null) {
            shell.execute(ServiceInvocation.create("Loading workflow tasks ...", () -> workflowManagementServices.getTasksInWorkflow(workflow.getId()).execute())
                    .onSuccess(tasks -> {
                        tasksView.getTasks().setAll(tasks);
                        tasksView.getLoadingPane().success();
                    })
                    .onFailure((title, msg) -> tasksView.getLoadingPane().error(msg))
                    .onException((title, ex) -> tasksView.getLoadingPane().error(ex)));
        }
    }
}
