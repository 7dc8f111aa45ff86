/*
 * Registers the workflow area with the shell and tracks the selected session. One listener fills a
 * typed property for workflow or bucket sessions and sets the screen name that the module view
 * switches on. showWorkflow and showBucket turn model objects into selected sessions. The module
 * also keeps a list of recently opened tasks. saveState writes them to the shell's XML
 * configuration as ids. loadState fetches every stored id in parallel and appends the found tasks
 * in stored order.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class WorkflowManagementModule extends CrmModuleWithSessionSupport<Session<?,?>, WorkflowManagementModule> {

    /**
     * Screen names set by the selection listener below; WorkflowManagementModuleView switches on
     * the same constants.
     */
    public static final String WORKFLOW_SESSION = "workflow-session";

    public static final String BUCKET_SESSION = "bucket-session";

    public static final String UNKNOWN_SESSION = "unknown";

     /**
      * Field initialisers run before this body, so the typed properties and the task list exist
      * when listeners are attached here.
      */
     public WorkflowManagementModule() {
        super("Workflow Management", "Workflow");

        selectedSessionProperty().addListener((Observable o) -> {
            Session<?, ?> session = getSelectedSession();
            if (session != null) {
                // A session without a current page is sent to its start page before the screen
                // changes.
                if (session.getCurrentPage() == null) {
                    session.showStartPage();
                }
                // Only the property matching the session's type is set; the other keeps its last
                // value until a null selection clears both.
                if (session instanceof WorkflowSession) {
                    selectedWorkflowSession.set((WorkflowSession)session);

                    setScreen(WORKFLOW_SESSION);
                }
                else if (session instanceof BucketSession) {
                    selectedBucketSession.set((BucketSession)session);

                    setScreen(BUCKET_SESSION);
                }
                else {
                    // The module view's switch has no case for this name, so it keeps showing its
                    // previous view.
                    setScreen(UNKNOWN_SESSION);
                }
            }
            else {
                selectedWorkflowSession.set(null);
                selectedBucketSession.set(null);
            }
        });

        // Every add or remove on the task list notifies the listener inherited from the base
        // class.
        recentlyOpenedTasks.addListener(this.weakSaveConfigurationListener);
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_WORKFLOW;
    }


    private final ReadOnlyObjectWrapper<WorkflowSession> selectedWorkflowSession =
            new ReadOnlyObjectWrapper<>(this, "selectedElectricityTariffSession");

    public WorkflowSession getSelectedWorkflowSession() {
        return selectedWorkflowSession.get();
    }

    public ReadOnlyObjectWrapper<WorkflowSession> selectedWorkflowSessionProperty() {
        return selectedWorkflowSession;
    }

    public void setSelectedWorkflowSession(WorkflowSession session) {
        this.selectedWorkflowSession.set(session);
    }

    private final ReadOnlyObjectWrapper<BucketSession> selectedBucketSession =
            new ReadOnlyObjectWrapper<>(this, "selectedBucketSession");

    public BucketSession getSelectedBucketSession() {
        return selectedBucketSession.get();
    }

    public ReadOnlyObjectWrapper<BucketSession> selectedBucketSessionProperty() {
        return selectedBucketSession;
    }

    public void setSelectedBucketSession(BucketSession session) {
        this.selectedBucketSession.set(session);
    }


    /**
     * Both show methods hand getOrCreateSession a lambda, so a session is built through of() only
     * if that call invokes it.
     */
    public void showWorkflow(Workflow workflow) {
        setSelectedSession(getOrCreateSession(workflow,
                () -> WorkflowSession.of(getShell(), workflow)));
    }

    public void showBucket(Bucket bucket) {
        setSelectedSession(getOrCreateSession(bucket,
                () -> BucketSession.of(getShell(), bucket)));
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // getResource looks for workflow.css in this class's package; if it is absent, getResource
        // returns null and this line throws.
        stylesheets.add(WorkflowManagementModule.class.getResource("workflow.css").toExternalForm());

        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        return true;
    }

    @Override
    public WorkflowManagementModuleView createView() {
        return getShell().getInstance(WorkflowManagementModuleView.class);
    }

    private final ObservableList<Task> recentlyOpenedTasks = FXCollections.observableArrayList();

    public final ObservableList<Task> getRecentlyOpenedTasks() {
        return this.recentlyOpenedTasks;
    }

    @Override
    public void saveState() {
        // The base state is always saved; only the task list is skipped while isLoadingState()
        // reports true.
        super.saveState();

        if (isLoadingState()) return;

        XMLConfiguration configuration = getShell().getConfiguration();
        String moduleProperty = getModuleProperty();

        // Clearing first stops stale entries surviving: saving two tasks after three would
        // otherwise leave task(2) behind.
        configuration.clearTree(moduleProperty + ".recently-opened-tasks");

        ObservableList<Task> list = getRecentlyOpenedTasks();
        for (int i = 0; i < list.size(); i++) {
            Task task = list.get(i);

            String sessionProperty = moduleProperty + ".recently-opened-tasks.task(" + i + ")";
            // Tasks with ids 7 and 9 become task(0)[@id]=7 and task(1)[@id]=9 under the module
            // property; a null id is written as an empty string.
            configuration.setProperty(sessionProperty + "[@id]", task.getId() != null ? task.getId() : "");
        }
    }

    @Override
    public void loadState() {
        super.loadState();

        // loadingState is set only for the synchronous part of this method; the finally block
        // resets it even if building the calls throws.
        loadingState = true;
        try {
            CrmShell shell = getShell();
            Configuration configuration = shell.getConfiguration();
            WorkflowManagementServices workflowManagementServices = shell.getInstance(WorkflowManagementServices.class);

            String moduleProperty = getModuleProperty();

            // The key reads the id attribute of every stored task entry; with none stored, the
            // empty default comes back and no service calls are built.
            List<String> idList = configuration.getList(String.class, moduleProperty + ".recently-opened-tasks.task[@id]", new ArrayList<>());

            ObservableList<Task> tempTaskList = FXCollections.observableArrayList();

            // Each id becomes its own service call; a null result is skipped, so an id with no
            // task drops out.
            ServiceInvocation<?>[] invocations =
                    idList.stream().map(id -> ServiceInvocation.create("Loading recent tasks ...",
                            () -> workflowManagementServices.getTaskById(id).execute())
                            .onSuccess(task -> Optional.ofNullable(task).ifPresent(tempTaskList::add))
                    ).toArray(ServiceInvocation[]::new);

            // Parallel calls can finish in any order, so results gather in tempTaskList and are
            // committed in one step afterwards.
            shell.executeInParallel(invocations).thenRun(() -> commitToRecentlyOpenedTasks(idList, tempTaskList));
        }
        finally {
            this.loadingState = false;
        }
    }

    /**
     * Commits the tasks to the recentlyOpenedTasks list in the order of idList.
     * @param idList the ordered list of task ids.
     * @param tempTaskList the temporary list of tasks.
     */
    private void commitToRecentlyOpenedTasks(List<String> idList, ObservableList<Task> tempTaskList) {
        // With ids 7 and 9 and task 9 loaded first, tempTaskList is [9, 7] and this adds 7 then 9.
        // Tasks are appended to what the list already holds, and a repeated id adds the same task
        // again.
        idList.forEach(
                id -> tempTaskList.stream()
                .filter(task -> id.equals(task.getId()))
                .findFirst()
                .ifPresent(recentlyOpenedTasks::add));
    }
}
