/*
 * Shows the tasks of the session's current bucket in an embedded TasksView and keeps that list and
 * the session's bucket in step with the server. initialize configures the TasksView built by FXML
 * and registers two handlers. The first sends a status change made in the list to the workflow
 * service and publishes the result on the info bus. The second replaces the session's model object
 * when an update event arrives for the same bucket. loadData fetches the bucket's tasks through
 * the shell and moves the loading pane through its load, success and error states.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.workflow.BucketSession;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.TasksView;

/**
 * A controller for the {@link BucketDetailsView}. It is responsible for displaying a list of all tasks that belong
 * to the current {@link Bucket}.
 */
@Singleton
public class BucketDetailsController extends SessionController<Bucket, BucketSession> {

    @FXML
    private TasksView tasksView;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The TasksView is created by FXML, so its injected members are filled in from the shell's
        // context before it is configured.
        shell.getContext().injectMembers(tasksView);
        tasksView.setShell(shell);
        tasksView.setShowIndexNumbers(false);
        tasksView.setShowOpenButton(false);
        // Only tasks with a non-blank id are sent to the server; for other tasks the status change
        // is dropped. On success the info bus receives the server's updated task together with the
        // old one, so listeners can match the two.
        tasksView.setOnChangeTaskStatus((task, newTaskStatus) -> {
            if (StringUtils.isNotBlank(task.getId())) {
                shell.execute(ServiceInvocation.create("Changing bucket task status ...",
                                () -> workflowManagementServices.updateTaskStatusById(task.getId(), newTaskStatus)
                                        .execute())
                        .onSuccess(updatedTask -> infoBus.updated(updatedTask, task)));
            }
        });
        // Buckets are matched by id rather than by reference, so an updated copy of the session's
        // bucket replaces the model object. Events of other types are ignored, and so is any event
        // that arrives while no session is set.
        infoBus.registerListener(Bucket.class, evt -> {
            if (evt.getType() == InfoBus.EventType.UPDATED) {
                if (getSession() != null && Objects.equals(
                        getSession().getModelObject().getId(), evt.getOldModelObject().getId())) {
                    getSession().setModelObject(evt.getModelObject());
                }
            }
        });
    }

    @Override
    protected void updateSession(BucketSession oldSession, BucketSession newSession) {
        super.updateSession(oldSession, newSession);
    }

    @Override
    protected void loadData(Bucket bucket) {
        // The pane enters its loading state before the null check, so with a null bucket it stays
        // loading and no request is made.
        tasksView.getLoadingPane().load();
        if (bucket != null) {
            shell.execute(ServiceInvocation.create("Loading bucket tasks ...",
                            () -> workflowManagementServices.getTasksInBucket(bucket.getId()).execute())
                    .onSuccess(tasks -> {
                        // setAll replaces the whole list, so tasks of a previously shown bucket do
                        // not remain.
                        tasksView.getTasks().setAll(tasks);
                        tasksView.getLoadingPane().success();
                    })
                    .onFailure((title, msg) -> tasksView.getLoadingPane().error(msg))
                    .onException((title, ex) -> tasksView.getLoadingPane().error(ex)));
        }
    }
}
