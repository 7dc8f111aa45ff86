/*
 * Shows a summary of the session's bucket: its name, the number of its tasks, how many of them are
 * overdue, and a month calendar that marks the days on which tasks fall due. loadData sets the
 * name and fetches the tasks into one observable list. A listener on that list refreshes the count
 * label, the marked days and the overdue count, and the overdue label is bound to that count.
 * Renaming edits the bucket object in place, reloads the view and marks the session dirty.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.workflow.BucketSession;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.CrmCalendarViewWithMarkedDays;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Controller for the {@link BucketOverviewView}.
 */
@Singleton
public class BucketOverviewController extends SessionController<Bucket, BucketSession> {

    @FXML
    private Label overdueLabel;

    @FXML
    private Label nameLabel;

    @FXML
    private Label tasksCountLabel;

    @FXML
    private FontIcon fontIcon;

    @FXML
    private CrmCalendarViewWithMarkedDays monthView;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Inject
    private InfoBus infoBus;

    /**
     * The one list that loadData fills and that drives every derived label; replacing its contents
     * with setAll fires the invalidation listener once per fetch.
     */
    private final ObservableList<Task> tasks = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        fontIcon.setIconCode(CrmIcon.BUCKET);
        // A Task event on the info bus only re-marks the calendar from the tasks already held.
        // Nothing is refetched, so the count and overdue labels change only on the next load.
        infoBus.registerListener(Task.class, evt -> updateMonthView());
        tasks.addListener((InvalidationListener) observable -> {
            tasksCountLabel.setText(tasks.size() + " tasks");
            updateMonthView();
            updateOverdueCount();
        });
        // overdueCount is a field initialised at construction, so it already exists when these
        // bindings are made. The label is hidden while the count is 0 and reads, for example, 3
        // OVERDUE when three tasks are overdue.
        overdueLabel.visibleProperty().bind(overdueCount.greaterThan(0));
        overdueLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            return overdueCount.get() + " OVERDUE";
        }, overdueCount));
    }

    private final IntegerProperty overdueCount = new SimpleIntegerProperty(
            this, "overdueCount", 0);

    private void updateOverdueCount() {
        // A task counts as overdue when its due date is earlier than now; a task with no due date
        // never does.
        int overdues = tasks.stream().filter(task -> task.getDueDate() != null && task.getDueDate()
                .isBefore(OffsetDateTime.now())).toList().size();
        overdueCount.set(overdues);
    }

    private void updateMonthView() {
        // Several tasks due on the same day mark that day once, because each due date is reduced
        // to its local date and the dates are then made distinct; tasks without a due date are
        // skipped.
        monthView.getMarkedDays().setAll(tasks.stream()
                .map(Task::getDueDate)
                .filter(Objects::nonNull)
                .map(OffsetDateTime::toLocalDate)
                .distinct()
                .toList());
    }

    @FXML
    private void onEditBucketName() {
        BucketSession session = getSession();
        Bucket bucket = session.getModelObject();
        // The change is applied only when the dialog closes with OK. The trimmed text is then
        // written straight into the session's bucket object, loadData shows the new name and
        // reloads the tasks, and the session is marked dirty with a reason.
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", bucket.getName(), true);
        dialog.setOnClose(t -> {
            if (t.equals(ButtonType.OK)) {
                bucket.setName(dialog.getValue().trim());
                loadData(bucket);
                session.markDirty("bucket name was edited");
            }
        });
    }

    @Override
    protected void loadData(Bucket bucket) {
        // A null bucket leaves the name label and the task list as they were.
        if (bucket != null) {
            nameLabel.setText(bucket.getName());

            shell.execute(ServiceInvocation.create("Loading bucket tasks ...",
                    () -> workflowManagementServices.getTasksInBucket(bucket.getId()).execute())
                    .onSuccess(tasks::setAll));
        }
    }

    @FXML
    private void onCreateNewTask() {
        shell.showInformation("New Task", "Not implemented, yet!");
    }

    @FXML
    private void onCreateNewWorkflow() {
        shell.showInformation("New Workflow", "Not implemented, yet!");
    }

}
