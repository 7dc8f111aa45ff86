/*
 * Drives a launch pad screen with a home pane and three list panes (buckets, workflows,
 * incidents), and shows one of them at a time through the `view` property. `initialize` wires the
 * FXML controls and registers listeners, then loads the summary statistics and the full task list;
 * each container list loads only when its pane is shown while that list is still empty. Selecting
 * a container fetches its tasks into the matching TasksView, and adding containers to a list
 * starts per-id total and overdue count requests whose results go into observable maps. The `task`
 * property opens or closes a detail drawer and reorders the module's recently opened list, while
 * info bus task events and task creation keep `tasks` and the calendar's marked days in step.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.OffsetDateTime;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Incident;
import uk.co.pelmedor.crm.workflow.management.model.StatisticSummary;
import uk.co.pelmedor.crm.workflow.management.model.StatisticsQueryResponse;
import uk.co.pelmedor.crm.workflow.management.model.StatisticsTypes;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.ItemsListProvider;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.shell.util.ScrollPaneUtil;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowManagementModule;
import uk.co.pelmedor.desktop.ui.module.workflow.dialogs.EditTaskView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items.BucketItemView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items.IncidentItemView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items.WorkflowItemView;

@Singleton
public class LaunchPadController implements Initializable {

    /**
     * Calendar whose marked days are recomputed from the due dates of `tasks` by
     * `updateMonthView`.
     */
    @FXML
    private CrmCalendarViewWithMarkedDays monthView;

    /**
     * Shows the module's recently opened tasks; its visible row count also caps how many entries
     * the task listener keeps in that list.
     */
    @FXML
    private PagingListView<Task> lastOpenedListView;

    /**
     * Loading state for the task list of the selected bucket; it is set to LOADING before each
     * fetch and to success or error when the fetch ends.
     */
    @FXML
    private LoadingPane bucketTasksListViewLoadingPane;

    @FXML
    private LoadingPane workflowTasksListViewLoadingPane;

    @FXML
    private LoadingPane incidentTasksListViewLoadingPane;

    /**
     * Holds the tasks of the bucket selected in `bucketsListView`; its content is replaced on each
     * new selection.
     */
    @FXML
    private TasksView bucketTasksView;

    @FXML
    private TasksView workflowTasksView;

    @FXML
    private TasksView incidentTasksView;

    /**
     * Home pane task view; its unfiltered list mirrors `tasks` through a content binding set up in
     * `initialize`.
     */
    @FXML
    private TasksView tasksView;

    /**
     * Loading state of the bucket side list; the load methods set only its success or error state.
     */
    @FXML
    private LoadingPane bucketsListViewLoadingPane;

    @FXML
    private LoadingPane workflowsListViewLoadingPane;

    @FXML
    private LoadingPane incidentsListViewLoadingPane;

    @FXML
    private LoadingPane tasksLoadingPane;

    /**
     * The three summary panes are driven together by the single statistics request in
     * `loadSummaries`.
     */
    @FXML
    private LoadingPane summaryBoxIncidentsLoadingPane;

    @FXML
    private LoadingPane summaryBoxWorkflowsLoadingPane;

    @FXML
    private LoadingPane summaryBoxBucketsLoadingPane;

    /**
     * Side list of workflows; selecting one loads its tasks into `workflowTasksView`.
     */
    @FXML
    private SideListView<Workflow> workflowsListView;

    @FXML
    private SideListView<Incident> incidentsListView;

    @FXML
    private SideListView<Bucket> bucketsListView;

    /**
     * One of four panes whose visibility and layout participation follow `view`.
     */
    @FXML
    private VBox homeView;

    @FXML
    private VBox bucketsView;

    @FXML
    private VBox workflowsView;

    @FXML
    private VBox incidentsView;

    /**
     * Its "view all" action switches `view` to the buckets pane.
     */
    @FXML
    private SummaryBox summaryBoxBuckets;

    @FXML
    private SummaryBox summaryBoxWorkflows;

    @FXML
    private SummaryBox summaryBoxIncidents;

    /**
     * Runs every service invocation in this class and supplies instances, preferences, drawers and
     * dialogs.
     */
    @Inject
    private CrmShell shell;

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    /**
     * Asked for a drawer view each time a drawer is opened for a task, that is, when `task` goes
     * from null to a value.
     */
    @Inject
    private Provider<TaskDrawerView> taskDrawerViewProvider;

    @Inject
    private InfoBus infoBus;

    /**
     * Owns the recently opened tasks list that this controller shares with `lastOpenedListView`
     * and reorders.
     */
    @Inject
    private WorkflowManagementModule module;

    /**
     * Selects the visible pane and starts at HOME; a switch to a list pane whose list is empty
     * triggers that list's load.
     */
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view", View.HOME);

    /**
     * Source list for `bucketsListView`; its change listener starts or discards the per-bucket
     * counts.
     */
    private final ObservableList<Bucket> buckets = FXCollections.observableArrayList();

    private final ObservableList<Workflow> workflows = FXCollections.observableArrayList();

    private final ObservableList<Incident> incidents = FXCollections.observableArrayList();

    /**
     * All tasks known to the home pane; it is filled by `loadTasks`, extended by task creation and
     * info bus events, and watched to redraw the calendar.
     */
    private final ObservableList<Task> tasks = FXCollections.observableArrayList();

    /**
     * Overdue task counts keyed by container id; each entry comes from a dedicated count request
     * per added container.
     */
    public final ObservableMap<String, Integer> overdueBucketTasksMap = FXCollections.observableHashMap();
    public final ObservableMap<String, Integer> overdueWorkflowTasksMap = FXCollections.observableHashMap();
    public final ObservableMap<String, Integer> overdueIncidentTasksMap = FXCollections.observableHashMap();

    /**
     * Total task counts keyed by container id, each the size of the container's fetched task list.
     */
    public final ObservableMap<String, Integer> totalBucketTasksMap = FXCollections.observableHashMap();
    public final ObservableMap<String, Integer> totalWorkflowTasksMap = FXCollections.observableHashMap();
    public final ObservableMap<String, Integer> totalIncidentTasksMap = FXCollections.observableHashMap();

    /**
     * The four panes of the launch pad; `view` holds exactly one of them.
     */
    private enum View {
        HOME, BUCKETS, WORKFLOWS, INCIDENTS
    }

    /**
     * Source of the overdue counter shown by `bucketsListView`, which binds to it in `initialize`.
     */
    private final IntegerProperty overdueBucketTasks = new SimpleIntegerProperty(this, "overdueBucketTasks", 0);

    public int getOverdueBucketTasks() {
        return overdueBucketTasks.get();
    }

    public IntegerProperty overdueBucketTasksProperty() {
        return overdueBucketTasks;
    }

    public void setOverdueBucketTasks(int overdueBucketTasks) {
        this.overdueBucketTasks.set(overdueBucketTasks);
    }

    /**
     * Source of the overdue counter shown by `workflowsListView`.
     */
    private final IntegerProperty overdueWorkflowTasks = new SimpleIntegerProperty(this, "overdueWorkflowTasks", 0);

    public int getOverdueWorkflowTasks() {
        return overdueWorkflowTasks.get();
    }

    public IntegerProperty overdueWorkflowTasksProperty() {
        return overdueWorkflowTasks;
    }

    public void setOverdueWorkflowTasks(int overdueWorkflowTasks) {
        this.overdueWorkflowTasks.set(overdueWorkflowTasks);
    }

    /**
     * Source of the overdue counter shown by `incidentsListView`.
     */
    private final IntegerProperty overdueIncidentTasks = new SimpleIntegerProperty(this, "overdueIncidentTasks", 0);

    public int getOverdueIncidentTasks() {
        return overdueIncidentTasks.get();
    }

    public IntegerProperty overdueIncidentTasksProperty() {
        return overdueIncidentTasks;
    }

    public void setOverdueIncidentTasks(int overdueIncidentTasks) {
        this.overdueIncidentTasks.set(overdueIncidentTasks);
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // TODO is this really necessary?
        shell.getContext().injectMembers(bucketTasksView);
        shell.getContext().injectMembers(workflowTasksView);
        shell.getContext().injectMembers(incidentTasksView);
        shell.getContext().injectMembers(tasksView);

        // An invalidation listener fires once for any change, including `setAll`, so the marked
        // days are always recomputed from the whole list.
        tasks.addListener((InvalidationListener) it -> updateMonthView());

        // The list view gets the module's own list, so the reordering done by the task listener
        // below shows up here directly.
        lastOpenedListView.setItems(module.getRecentlyOpenedTasks());
        lastOpenedListView.setCellFactory(listView -> new RecentlyOpenedTasksListCell());

        lastOpenedListView.setPlaceholder(new Label("No Items"));

        // Each side list shows the container's name.
        bucketsListView.setNameSupplier(item -> item.getName());
        workflowsListView.setNameSupplier(item -> item.getName());
        incidentsListView.setNameSupplier(item -> item.getName());

        bucketsListView.getListView().setPlaceholder(new Label("No buckets"));
        workflowsListView.getListView().setPlaceholder(new Label("No workflows"));
        incidentsListView.getListView().setPlaceholder(new Label("No incidents"));

        // Binding makes the counter follow the controller's property; once bound, the counter can
        // no longer be set directly.
        bucketsListView.overdueCounterProperty().bind(overdueBucketTasksProperty());
        workflowsListView.overdueCounterProperty().bind(overdueWorkflowTasksProperty());
        incidentsListView.overdueCounterProperty().bind(overdueIncidentTasksProperty());

        bucketsListView.setShell(shell);
        workflowsListView.setShell(shell);
        incidentsListView.setShell(shell);

        // A "view all" click only changes `view`; loading the list is left to the view listener
        // registered further down.
        summaryBoxBuckets.setOnViewAll(() -> view.set(View.BUCKETS));
        summaryBoxWorkflows.setOnViewAll(() -> view.set(View.WORKFLOWS));
        summaryBoxIncidents.setOnViewAll(() -> view.set(View.INCIDENTS));

        // Binding managed as well as visible keeps hidden panes out of layout, and since `view`
        // holds one value, only one pane is shown.
        homeView.visibleProperty().bind(view.isEqualTo(View.HOME));
        homeView.managedProperty().bind(view.isEqualTo(View.HOME));

        bucketsView.visibleProperty().bind(view.isEqualTo(View.BUCKETS));
        bucketsView.managedProperty().bind(view.isEqualTo(View.BUCKETS));

        workflowsView.visibleProperty().bind(view.isEqualTo(View.WORKFLOWS));
        workflowsView.managedProperty().bind(view.isEqualTo(View.WORKFLOWS));

        incidentsView.visibleProperty().bind(view.isEqualTo(View.INCIDENTS));
        incidentsView.managedProperty().bind(view.isEqualTo(View.INCIDENTS));

        // Each list pane selects its first item when it becomes visible and nothing is selected
        // yet.
        installDefaultSelectionHandler(bucketsView, bucketsListView);
        installDefaultSelectionHandler(workflowsView, workflowsListView);
        installDefaultSelectionHandler(incidentsView, incidentsListView);

        bucketsListView.setItems(buckets);
        workflowsListView.setItems(workflows);
        incidentsListView.setItems(incidents);

        // Keeps the home task view's list in step with `tasks` in one direction, so changes must
        // be made on `tasks` and not on the view's list.
        Bindings.bindContent(tasksView.getUnfilteredTasks(), tasks);

        tasksView.setShell(shell);
        bucketTasksView.setShell(shell);
        workflowTasksView.setShell(shell);
        incidentTasksView.setShell(shell);

        // A separate preferences key per view lets each task view keep its own settings.
        tasksView.setPreferences(shell.getPreferences(this, "launchpad-tasks-view"));
        bucketTasksView.setPreferences(shell.getPreferences(this, "bucket-tasks-view"));
        workflowTasksView.setPreferences(shell.getPreferences(this, "workflow-tasks-view"));
        incidentTasksView.setPreferences(shell.getPreferences(this, "incident-tasks-view"));

        // Opening a task from any view sets `task`, which drives the drawer and the recently
        // opened list.
        tasksView.setOnOpenTask(this::setTask);
        bucketTasksView.setOnOpenTask(this::setTask);
        workflowTasksView.setOnOpenTask(this::setTask);
        incidentTasksView.setOnOpenTask(this::setTask);

        // Shared status changer for all four task views; a task with a blank id sends no request,
        // and on success the server's copy and the old task are published on the info bus.
        BiConsumer<Task, TaskStatus> taskStatusUpdateConsumer = (task, newTaskStatus) -> {
            if (StringUtils.isNotBlank(task.getId())) {
                shell.execute(ServiceInvocation
                        .<Task>create("Change status ...", () -> workflowManagementServices.updateTaskStatusById(task.getId(), newTaskStatus).execute())
                        .onSuccess(updatedTask -> {
                            infoBus.updated(updatedTask, task);
                        }));
            }
        };
        tasksView.setOnChangeTaskStatus(taskStatusUpdateConsumer);
        bucketTasksView.setOnChangeTaskStatus(taskStatusUpdateConsumer);
        workflowTasksView.setOnChangeTaskStatus(taskStatusUpdateConsumer);
        incidentTasksView.setOnChangeTaskStatus(taskStatusUpdateConsumer);

        // Item views are created through the shell for each row of the side lists.
        bucketsListView.getListView().setItemViewFactory(listView -> shell.getInstance(BucketItemView.class));
        workflowsListView.getListView().setItemViewFactory(listView -> shell.getInstance(WorkflowItemView.class));
        incidentsListView.getListView().setItemViewFactory(listView -> shell.getInstance(IncidentItemView.class));

        // The total shown by each side list is the current size of its source list, recomputed on
        // every change.
        bucketsListView.totalProperty().bind(Bindings.createIntegerBinding(buckets::size, buckets));
        workflowsListView.totalProperty().bind(Bindings.createIntegerBinding(workflows::size, workflows));
        incidentsListView.totalProperty().bind(Bindings.createIntegerBinding(incidents::size, incidents));

        // Selecting a bucket fetches its tasks; a cleared selection (null) sends no request and
        // leaves the shown tasks as they were.
        MultipleSelectionModel<Bucket> bucketListSelectionModel = bucketsListView.getListView().getSelectionModel();
        bucketListSelectionModel.selectedItemProperty().addListener(it -> {
            Bucket selectedBucket = bucketListSelectionModel.getSelectedItem();
            if (selectedBucket != null) {
                bucketTasksListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
                shell.execute(ServiceInvocation
                        .<List<Task>>create("Loading bucket tasks ...", () -> workflowManagementServices.getTasksInBucket(selectedBucket.getId()).execute())
                        .onSuccess(tasks -> {
                            // `setAll` replaces the view's whole task list with the fetched tasks.
                            bucketTasksView.getUnfilteredTasks().setAll(tasks);
                            bucketTasksListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                        }).onFailure((title, message) -> {
                            // A failure reply shows its message, while a thrown exception is
                            // passed to the pane as is.
                            bucketTasksListViewLoadingPane.error(message);
                        }).onException((title, ex) -> {
                            bucketTasksListViewLoadingPane.error(ex);
                        }));
            }
        });

        // Same fetch pattern as for buckets, for the selected workflow.
        MultipleSelectionModel<Workflow> workflowListSelectionModel = workflowsListView.getListView().getSelectionModel();
        workflowListSelectionModel.selectedItemProperty().addListener(it -> {
            Workflow selectedWorkflow = workflowListSelectionModel.getSelectedItem();
            if (selectedWorkflow != null) {
                workflowTasksListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
                shell.execute(ServiceInvocation
                        .<List<Task>>create("Loading workflow tasks ...", () -> workflowManagementServices.getTasksInWorkflow(selectedWorkflow.getId()).execute())
                        .onSuccess(tasks -> {
                            workflowTasksView.getUnfilteredTasks().setAll(tasks);
                            workflowTasksListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                        }).onFailure((title, message) -> {
                            workflowTasksListViewLoadingPane.error(message);
                        }).onException((title, ex) -> {
                            workflowTasksListViewLoadingPane.error(ex);
                        }));
            }
        });

        // Same fetch pattern as for buckets, for the selected incident.
        MultipleSelectionModel<Incident> incidentListSelectionModel = incidentsListView.getListView().getSelectionModel();
        incidentListSelectionModel.selectedItemProperty().addListener(it -> {
            Incident selectedIncident = incidentListSelectionModel.getSelectedItem();
            if (selectedIncident != null) {
                incidentTasksListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
                shell.execute(ServiceInvocation
                        .<List<Task>>create("Loading incident tasks ...", () -> workflowManagementServices.getTasksForIncident(selectedIncident.getId()).execute())
                        .onSuccess(tasks -> {
                            incidentTasksView.getUnfilteredTasks().setAll(tasks);
                            incidentTasksListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                        }).onFailure((title, message) -> {
                            incidentTasksListViewLoadingPane.error(message);
                        }).onException((title, ex) -> {
                            incidentTasksListViewLoadingPane.error(ex);
                        }));
            }
        });

        // Opening a task while no drawer is open shows it in a new drawer; an open drawer follows
        // the new task through its binding. A null value closes the
        // drawer. Closing the drawer resets the task to null, so the property and the drawer stay
        // in step.
        taskProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue != null) {

                // A null old value means no drawer is open; going from one task to another reuses
                // the open drawer, which follows through the binding.
                if (oldValue == null) {
                    TaskDrawerView taskDrawerView = taskDrawerViewProvider.get();
                    // A bidirectional binding lets the drawer view change the controller's task as
                    // well as show it.
                    taskDrawerView.taskProperty().bindBidirectional(taskProperty());

                    Shell.Drawer drawer = new Shell.Drawer(ScrollPaneUtil.drawerScrollPane(taskDrawerView, shell), module, "task.details.drawer");
                    drawer.setOnClose(() -> {
                        // The task is set to null before the unbinding, so the null also reaches
                        // the drawer view while the two are still bound.
                        setTask(null);
                        taskDrawerView.taskProperty().unbindBidirectional(taskProperty());
                    });

                    shell.showDrawer(drawer);
                }

                // Puts the opened instance in place of any task with the same id, so the list
                // holds the same object as the drawer; tasks in the list need non-null ids for
                // this check.
                ListUtils.replaceIf(tasks, task -> task.getId().equals(newValue.getId()), newValue);

                ObservableList<Task> recentTasks = module.getRecentlyOpenedTasks();
                ListUtils.replaceIf(recentTasks, task -> task.getId().equals(newValue.getId()), newValue);

                // With a visible row count of 5 and recent list [A,B,C,D,E], opening F gives
                // [F,A,B,C,D,E] and the trim gives [F,A,B,C,D]; reopening C then moves it to the
                // front: [C,F,A,B,D].
                if (recentTasks.contains(newValue)) {
                    // The list is known to be non-empty here because it contains `newValue`, so
                    // `getFirst` cannot fail.
                    if (!recentTasks.getFirst().equals(newValue)) {
                        recentTasks.remove(newValue);
                        recentTasks.addFirst(newValue);
                    }
                } else {
                    recentTasks.addFirst(newValue);
                    // Trimming happens only when a task is added, since moving an existing task
                    // does not change the size.
                    if (recentTasks.size() > lastOpenedListView.getVisibleRowCount()) {
                        recentTasks.remove(lastOpenedListView.getVisibleRowCount(), recentTasks.size());
                    }
                }
            } else {
                shell.closeDrawer();
            }
        });

        // Each added bucket starts two requests, one for its total count and one for its overdue
        // count, so adding N buckets sends 2N requests.
        buckets.addListener((ListChangeListener<? super Bucket>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(bucket -> {
                        loadBucketTotalCount(bucket);
                        loadBucketOverdueCount(bucket);
                    });
                } else if (change.wasRemoved()) {
                    change.getRemoved().forEach(bucket -> {
                        totalBucketTasksMap.remove(bucket.getId());
                        overdueBucketTasksMap.remove(bucket.getId());
                    });
                }
            }
        });

        workflows.addListener((ListChangeListener<? super Workflow>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(workflow -> {
                        loadWorkflowTotalCount(workflow);
                        loadWorkflowOverdueCount(workflow);
                    });
                } else if (change.wasRemoved()) {
                    change.getRemoved().forEach(workflow -> {
                        totalWorkflowTasksMap.remove(workflow.getId());
                        overdueWorkflowTasksMap.remove(workflow.getId());
                    });
                }
            }
        });

        incidents.addListener((ListChangeListener<? super Incident>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(incident -> {
                        loadIncidentTotalCount(incident);
                        loadIncidentOverdueCount(incident);
                    });
                } else if (change.wasRemoved()) {
                    change.getRemoved().forEach(incident -> {
                        totalIncidentTasksMap.remove(incident.getId());
                        overdueIncidentTasksMap.remove(incident.getId());
                    });
                }
            }
        });

        // Keeps `tasks` in step with task events: CREATED appends, DELETED removes by equality,
        // and UPDATED replaces the entry whose id matches.
        infoBus.registerListener(Task.class, evt -> {
            switch (evt.getType()) {
                case CREATED:
                    tasks.add(evt.getModelObject());
                    break;
                case DELETED:
                    tasks.remove(evt.getModelObject());
                    break;
                case UPDATED:
                    ListUtils.replaceIf(tasks, task -> task.getId().equals(evt.getModelObject().getId()), evt.getModelObject());
                    break;
                default:
                    break;
            }
            // Runs for every event type, including ones that leave the list unchanged.
            updateMonthView();
        });

        // Lazy loading: a list loads only when its pane is shown and it is empty, so a server that
        // returns no items is asked again on each visit.
        view.addListener((InvalidationListener) it -> {
            switch (view.get()) {
                case BUCKETS -> {
                    if (buckets.isEmpty()) {
                        loadBuckets();
                    }
                }
                case WORKFLOWS -> {
                    if (workflows.isEmpty()) {
                        loadWorkflows();
                    }
                }
                case INCIDENTS -> {
                    if (incidents.isEmpty()) {
                        loadIncidents();
                    }
                }
                default -> {
                }
            }
        });

        // Loading starts after all listeners are registered, so the data it brings triggers them.
        loadData();
    }

    public WorkflowManagementModule getModule() {
        return module;
    }

    /**
     * Reloads the summaries and the full task list only; the bucket, workflow and incident lists
     * and their counts stay as they are.
     */
    public void refresh() {
        loadData();
    }

    /**
     * The visibility listener fires on both showing and hiding; the hiding case is filtered out by
     * the visibility check in the deferred call.
     */
    private void installDefaultSelectionHandler(VBox view, SideListView sideListView) {
        view.visibleProperty().addListener(it -> {
            // This is deferred to a later pulse, so it runs after the visibility change. A list
            // that loads later is handled when its load succeeds. The isVisible check is repeated
            // because the view may have been hidden again in between.
            Platform.runLater(() -> selectFirstItemIfNoneSelected(view, sideListView));
        });
    }

    /**
     * Selects the first item of a visible view's list when nothing is selected yet.
     */
    private void selectFirstItemIfNoneSelected(VBox view, SideListView<?> sideListView) {
        // On an empty list `select(0)` selects nothing, so the load methods call this again after
        // filling the list.
        if (view.isVisible() && sideListView.getListView().getSelectionModel().isEmpty()) {
            sideListView.getListView().getSelectionModel().select(0);
        }
    }

    private void updateMonthView() {
        // Null due dates are skipped and each date is counted once: two tasks due at 09:00 and
        // 17:00 on the same day give one marked day. `toLocalDate` keeps each value's own offset
        // and does not convert it to the system zone.
        monthView.getMarkedDays().setAll(tasks.stream().map(Task::getDueDate).filter(Objects::nonNull).map(OffsetDateTime::toLocalDate).distinct().toList());
    }

    private void loadData() {
        loadSummaries();
        loadTasks();
    }

    /**
     * One request fills all three summary boxes, so a failure or an exception shows the same error
     * in all three panes.
     */
    private void loadSummaries() {
        summaryBoxBucketsLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
        summaryBoxWorkflowsLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
        summaryBoxIncidentsLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
        shell.execute(ServiceInvocation
                .<StatisticsQueryResponse>create("Loading workflow dashboard data ...", () -> workflowManagementServices.getAllContainersCount().execute())
                .onSuccess(response -> {
                    // A statistics type missing from the map passes null to its summary box.
                    EnumMap<StatisticsTypes, StatisticSummary> entityStatistics = response.getEntityStatistics();
                    summaryBoxBuckets.setStatisticsSummary(entityStatistics.get(StatisticsTypes.BUCKETS));
                    summaryBoxWorkflows.setStatisticsSummary((entityStatistics.get(StatisticsTypes.WORKFLOWS)));
                    summaryBoxIncidents.setStatisticsSummary(entityStatistics.get(StatisticsTypes.INCIDENTS));
                    summaryBoxBucketsLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                    summaryBoxWorkflowsLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                    summaryBoxIncidentsLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                }).onFailure((title, message) -> {
                    summaryBoxBucketsLoadingPane.error(message);
                    summaryBoxWorkflowsLoadingPane.error(message);
                    summaryBoxIncidentsLoadingPane.error(message);
                }).onException((title, ex) -> {
                    summaryBoxBucketsLoadingPane.error(ex);
                    summaryBoxWorkflowsLoadingPane.error(ex);
                    summaryBoxIncidentsLoadingPane.error(ex);
                }));
    }

    private void loadBuckets() {
        shell.execute(ServiceInvocation
                .<List<Bucket>>create("Loading buckets ...", () -> workflowManagementServices.getAllBuckets().execute())
                .onSuccess(buckets -> {
                    // `setAll` fires the list listener, which starts the count requests for every
                    // bucket in the new list.
                    this.buckets.setAll(buckets);
                    // Covers the case where the pane became visible before the data arrived and
                    // the visibility handler found the list still empty.
                    selectFirstItemIfNoneSelected(bucketsView, bucketsListView);
                    bucketsListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                }).onFailure((title, message) -> {
                    bucketsListViewLoadingPane.error(message);
                }).onException((title, ex) -> {
                    bucketsListViewLoadingPane.error(ex);
                }));
    }

    /**
     * Same load pattern as `loadBuckets`, for workflows.
     */
    private void loadWorkflows() {
        shell.execute(ServiceInvocation
                .<List<Workflow>>create("Loading workflows ...", () -> workflowManagementServices.getAllWorkflows().execute())
                .onSuccess(workflows -> {
                    this.workflows.setAll(workflows);
                    selectFirstItemIfNoneSelected(workflowsView, workflowsListView);
                    workflowsListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                }).onFailure((title, message) -> {
                    workflowsListViewLoadingPane.error(message);
                }).onException((title, ex) -> {
                    workflowsListViewLoadingPane.error(ex);
                }));
    }

    /**
     * Same load pattern as `loadBuckets`, for incidents.
     */
    private void loadIncidents() {
        shell.execute(ServiceInvocation
                .<List<Incident>>create("Loading incidents ...", () -> workflowManagementServices.getAllIncidents().execute())
                .onSuccess(incidents -> {
                    this.incidents.setAll(incidents);
                    selectFirstItemIfNoneSelected(incidentsView, incidentsListView);
                    incidentsListViewLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                }).onFailure((title, message) -> {
                    incidentsListViewLoadingPane.error(message);
                }).onException((title, ex) -> {
                    incidentsListViewLoadingPane.error(ex);
                }));
    }

    /**
     * Replacing `tasks` updates the home task view through the content binding and the calendar
     * through the list listener.
     */
    private void loadTasks() {
        tasksLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);
        shell.execute(ServiceInvocation
                .<List<Task>>create("Loading tasks ...", () -> workflowManagementServices.getAllTasks().execute())
                .onSuccess(tasks -> {
                    this.tasks.setAll(tasks);
                    tasksLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                }).onFailure((title, message) -> {
                    tasksLoadingPane.error(message);
                }).onException((title, ex) -> {
                    tasksLoadingPane.error(ex);
                }));
    }

    /**
     * The total is derived from the full task list of the bucket: a reply of 7 tasks stores 7
     * under the bucket's id. There is no failure handler, so on failure no entry is written.
     */
    private void loadBucketTotalCount(Bucket bucket) {
        shell.execute(ServiceInvocation
                .<List<Task>>create("Loading number of tasks in bucket " + bucket.getName() + " ...", () -> workflowManagementServices.getTasksInBucket(bucket.getId()).execute())
                .onSuccess(tasks -> {
                    totalBucketTasksMap.put(bucket.getId(), tasks.size());
                }));
    }

    /**
     * The overdue number comes from a dedicated count request and overwrites any earlier value for
     * the same id.
     */
    private void loadBucketOverdueCount(Bucket bucket) {
        shell.execute(ServiceInvocation
                .<Integer>create("Loading number of overdue tasks in bucket " + bucket.getName() + " ...", () -> workflowManagementServices.countAllOverdueTasksInABucket(bucket.getId()).execute())
                .onSuccess(total -> {
                    overdueBucketTasksMap.put(bucket.getId(), total);
                }));
    }

    /**
     * Same as `loadBucketTotalCount`, counting the tasks of a workflow.
     */
    private void loadWorkflowTotalCount(Workflow workflow) {
        shell.execute(ServiceInvocation
                .<List<Task>>create("Loading number of tasks in workflow " + workflow.getName() + " ...", () -> workflowManagementServices.getTasksInWorkflow(workflow.getId()).execute())
                .onSuccess(tasks -> {
                    totalWorkflowTasksMap.put(workflow.getId(), tasks.size());
                }));
    }

    /**
     * Same as `loadBucketOverdueCount`, for a workflow.
     */
    private void loadWorkflowOverdueCount(Workflow workflow) {
        shell.execute(ServiceInvocation
                .<Integer>create("Loading number of overdue tasks in workflow " + workflow.getName() + " ...", () -> workflowManagementServices.countAllOverdueTasksInAWorkflow(workflow.getId()).execute())
                .onSuccess(total -> {
                    overdueWorkflowTasksMap.put(workflow.getId(), total);
                }));
    }

    /**
     * Same as `loadBucketTotalCount`, counting the tasks of an incident.
     */
    private void loadIncidentTotalCount(Incident incident) {
        shell.execute(ServiceInvocation
                .<List<Task>>create("Loading number of tasks in incident " + incident.getName() + " ...", () -> workflowManagementServices.getTasksForIncident(incident.getId()).execute())
                .onSuccess(tasks -> {
                    totalIncidentTasksMap.put(incident.getId(), tasks.size());
                }));
    }

    /**
     * Same as `loadBucketOverdueCount`, for an incident.
     */
    private void loadIncidentOverdueCount(Incident incident) {
        shell.execute(ServiceInvocation
                .<Integer>create("Loading number of overdue tasks in incident " + incident.getName() + " ...", () -> workflowManagementServices.countAllOverdueTasksInAIncident(incident.getId()).execute())
                .onSuccess(total -> {
                    overdueIncidentTasksMap.put(incident.getId(), total);
                }));
    }

    @FXML
    private void onShowHome() {
        // HOME has no case in the view listener, so returning home loads nothing.
        view.set(View.HOME);
    }

    @FXML
    private void onAddBucket() {
        // Only OK with a name that is not null, empty or whitespace creates a bucket; any other
        // close does nothing.
        DialogPane.Dialog<String> dialog = shell.showTextInput("Add Bucket", "Enter a name for the bucket.", "", false);
        dialog.onClose(buttonType -> {
            if (buttonType == ButtonType.OK) {
                String name = dialog.getValue();
                if (StringUtils.isNotBlank(name)) {
                    Bucket bucket = new Bucket();
                    bucket.setName(name);
                    shell.execute(ServiceInvocation
                            .<Bucket>create("Creating bucket " + name + " ...", () -> workflowManagementServices.createBucket(bucket).execute())
                            .onSuccess(newBucket -> {
                                // The summaries are reloaded so that the bucket count includes the
                                // new bucket.
                                loadSummaries();
                                // A list not loaded yet loads in full, so it holds the stored
                                // buckets with the new one.
                                if (buckets.isEmpty()) {
                                    loadBuckets();
                                } else {
                                    // Adding to the list fires its listener, which loads the
                                    // counts for the new bucket.
                                    buckets.add(newBucket);
                                }
                            }));
                }
            }
        });
    }

    /**
     * On YES, deletes the bucket on the server, then reloads the whole bucket list and the
     * summaries; a false reply only shows a message.
     */
    public void onDeleteBucket(Bucket bucket) {
        shell.showConfirmation("Deleting Bucket", "Are you sure you want to delete the bucket **" + bucket.getName() + "** and all tasks inside the bucket?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        shell.execute(ServiceInvocation
                                .<Boolean>create("Deleting bucket ...", () -> workflowManagementServices.deleteBucketAndAssociatedTasks(bucket.getId()).execute())
                                .onSuccess(success -> {
                                    if (success) {
                                        loadBuckets();
                                        loadSummaries();
                                    } else {
                                        shell.showInformation("Deleting Bucket", "Bucket deletion failed.");
                                    }
                                }));
                    }
                });
    }

    /**
     * Same flow as `onAddBucket`, for incidents.
     */
    @FXML
    private void onAddIncident() {
        DialogPane.Dialog<String> dialog = shell.showTextInput("Add Incident", "Enter a name for the incident.", "", false);
        dialog.onClose(buttonType -> {
            if (buttonType == ButtonType.OK) {
                String name = dialog.getValue();
                if (StringUtils.isNotBlank(name)) {
                    Incident incident = new Incident();
                    incident.setName(name);
                    shell.execute(ServiceInvocation
                            .<Incident>create("Creating incident " + name + " ...", () -> workflowManagementServices.createIncident(incident).execute())
                            .onSuccess(newIncident -> {
                                loadSummaries();
                                if (incidents.isEmpty()) {
                                    loadIncidents();
                                } else {
                                    incidents.add(newIncident);
                                }
                            }));
                }
            }
        });
    }

    /**
     * On YES, deletes the incident, then reloads the incident list and the summaries; a false
     * reply only shows a message.
     */
    public void onDeleteIncident(Incident incident) {
        shell.showConfirmation("Deleting Incident", "Are you sure you want to delete the incident **" + incident.getName() + "**?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        shell.execute(ServiceInvocation
                                .<Boolean>create("Deleting incident ...", () -> workflowManagementServices.deleteIncidentById(incident.getId()).execute())
                                .onSuccess(success -> {
                                    if (success) {
                                        loadIncidents();
                                        loadSummaries();
                                    } else {
                                        shell.showInformation("Deleting Incident", "Incident deletion failed.");
                                    }
                                }));
                    }
                });
    }

    @FXML
    private void onAddTask() {
        // A task with no bucket, workflow or incident set.
        doAddTask(new Task());
    }

    @FXML
    private void onAddTaskToBucket() {
        // Uses the bucket selected in the side list; with none selected, only a warning is shown.
        Bucket bucket = bucketsListView.getListView().getSelectionModel().getSelectedItem();
        if (bucket == null) {
            shell.showWarning("Add Task to Bucket", "Missing bucket selection.");
        } else {
            onAddTaskToBucket(bucket);
        }
    }

    /**
     * Presets both the bucket name and the bucket id on the new task before the edit dialog opens.
     */
    public void onAddTaskToBucket(Bucket bucket) {
        Task newTask = new Task();
        newTask.setBucketName(bucket.getName());
        newTask.setBucketId(bucket.getId());
        doAddTask(newTask);
    }

    @FXML
    private void onAddTaskToWorkflow() {
        // Uses the workflow selected in the side list; with none selected, only a warning is
        // shown.
        Workflow workflow = workflowsListView.getListView().getSelectionModel().getSelectedItem();
        if (workflow == null) {
            shell.showWarning("Add Task to Workflow", "Missing workflow selection.");
        } else {
            onAddTaskToWorkflow(workflow);
        }
    }

    /**
     * Presets both the workflow name and the workflow id on the new task.
     */
    public void onAddTaskToWorkflow(Workflow workflow) {
        Task newTask = new Task();
        newTask.setWorkflowName(workflow.getName());
        newTask.setWorkflowId(workflow.getId());
        doAddTask(newTask);
    }

    /**
     * On YES, deletes the workflow on the server, then reloads the workflow list and the
     * summaries; a false reply only shows a message.
     */
    public void onDeleteWorkflow(Workflow workflow) {
        shell.showConfirmation("Deleting Workflow", "Are you sure you want to delete the workflow **" + workflow.getName() + "** and all tasks inside the workflow?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        shell.execute(ServiceInvocation
                                .<Boolean>create("Deleting workflow ...", () -> workflowManagementServices.deleteWorkflowAndAssociations(workflow.getId()).execute())
                                .onSuccess(success -> {
                                    if (success) {
                                        loadWorkflows();
                                        loadSummaries();
                                    } else {
                                        shell.showInformation("Deleting Workflow", "Workflow deletion failed.");
                                    }
                                }));
                    }
                });
    }

    @FXML
    private void onAddTaskToIncident() {
        // Uses the incident selected in the side list; with none selected, only a warning is
        // shown.
        Incident incident = incidentsListView.getListView().getSelectionModel().getSelectedItem();
        if (incident == null) {
            shell.showWarning("Add Task to Incident", "Missing incident selection.");
        } else {
            onAddTaskToIncident(incident);
        }
    }

    /**
     * Presets both the incident name and the incident id on the new task.
     */
    public void onAddTaskToIncident(Incident incident) {
        Task newTask = new Task();
        newTask.setIncidentName(incident.getName());
        newTask.setIncidentId(incident.getId());
        doAddTask(newTask);
    }

    private void doAddTask(Task newTask) {
        // Every new task starts as TO_DO, whatever status the caller set.
        newTask.setTaskStatus(TaskStatus.TO_DO);
        EditTaskView view = shell.getInstance(EditTaskView.class);
        view.getController().setTask(newTask);

        ScrollPane scrollPane = new ScrollPane(view.getView());
        scrollPane.setFitToWidth(true);

        DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
        dialog.setTitle("New Task");
        // The edit controller's validator decides whether the dialog may be confirmed.
        dialog.setValidator(view.getController().getValidator());
        dialog.setContent(scrollPane);
        dialog.setOnClose(buttonType -> {
            // Only OK saves: the form is written back first, then the controller's current task is
            // sent to the server, which may be a different object from `newTask`.
            if (buttonType.equals(ButtonType.OK)) {
                view.getController().save();
                shell.execute(ServiceInvocation
                        .<Task>create("Creating new task ...", () -> workflowManagementServices.createTask(view.getController().getTask()).execute())
                        .onSuccess(updatedTask -> {
                            System.out.println("updated task: " + updatedTask);
                            // Adding the created task to `tasks` updates the home task view and
                            // the calendar.
                            tasks.add(updatedTask);
                        }));
            }
        });
        dialog.show();
    }

    /**
     * The task shown in the detail drawer, or null when no drawer is open; its change listener in
     * `initialize` handles opening, switching and closing.
     */
    private final ObjectProperty<Task> task = new SimpleObjectProperty<>(this, "task");

    public Task getTask() {
        return task.get();
    }

    public ObjectProperty<Task> taskProperty() {
        return task;
    }

    /**
     * Setting the same instance again fires no change, so neither the drawer nor the recent list
     * reacts.
     */
    public void setTask(Task task) {
        this.task.set(task);
    }

    /**
     * An item view that wraps another item view. A numbered column on the left has flow lines
     * above and below the number, the wrapped view sits in the middle, and an optional open toggle
     * sits on the right.
     */
    public static final class IndexNumberWrapperItemView<T, S> extends AdvancedItemView<T, Status> {

        public IndexNumberWrapperItemView(AdvancedItemView<T, Status> wrappedItemView) {

            // The wrapped view shows the same item as this wrapper.
            wrappedItemView.itemProperty().bind(itemProperty());

            getStyleClass().add("index-number-item-view");

            Label numberLabel = new Label();
            numberLabel.getStyleClass().add("number-label");

            Region upperLine = new Region();
            upperLine.getStyleClass().add("flow-line");
            // The upper line shows for every item except the first; it is recomputed when the item
            // or the provider changes.
            upperLine.visibleProperty().bind(Bindings.createObjectBinding(() -> {
                T item = getItem();
                if (item != null) {
                    return getItemsListProvider().getItems().indexOf(item) > 0;
                }
                return false;
            }, itemProperty(), itemsListProviderProperty()));
            VBox.setVgrow(upperLine, Priority.ALWAYS);

            Region lowerLine = new Region();
            lowerLine.getStyleClass().add("flow-line");
            // The lower line shows for every item except the last, by comparing the item's index
            // with the list size minus one.
            lowerLine.visibleProperty().bind(Bindings.createObjectBinding(() -> {
                T item = getItem();
                if (item != null) {
                    ItemsListProvider<T> advancedListView = getItemsListProvider();
                    return advancedListView.getItems().indexOf(item) < advancedListView.getItems().size() - 1;
                }
                return false;
            }, itemProperty(), itemsListProviderProperty()));
            VBox.setVgrow(lowerLine, Priority.ALWAYS);

            VBox vbox = new VBox(upperLine, numberLabel, lowerLine);

            vbox.getStyleClass().add("number-box");
            vbox.setAlignment(Pos.TOP_CENTER);

            ToggleButton openButton = new ToggleButton("Open");
            openButton.getStyleClass().add("open-button");
            openButton.visibleProperty().bind(showOpenButtonProperty());
            openButton.managedProperty().bind(showOpenButtonProperty());
            // The toggle and the `open` property stay in step in both directions.
            openButton.selectedProperty().bindBidirectional(openProperty());
            // The icon points up while open and down while closed.
            openButton.graphicProperty().bind(Bindings.createObjectBinding(() -> openButton.isSelected() ? new FontIcon(MaterialDesign.MDI_CHEVRON_UP) : new FontIcon(MaterialDesign.MDI_CHEVRON_DOWN), openButton.selectedProperty()));
            openButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            setShowTitle(false);

            // Grid columns: 0 holds the number box, 1 holds the wrapped view and takes the spare
            // width, and 2 holds the open toggle.
            GridPane gridPane = getGridPane();
            gridPane.add(vbox, 0, 0);
            gridPane.add(wrappedItemView, 1, 0);
            gridPane.add(openButton, 2, 0);
            HBox.setHgrow(gridPane, Priority.ALWAYS);
            GridPane.setHgrow(wrappedItemView, Priority.ALWAYS);
            GridPane.setFillWidth(wrappedItemView, true);
            GridPane.setHalignment(openButton, HPos.CENTER);

            // The shown number is the one-based index padded to two digits: index 0 gives "01", 11
            // gives "12", 99 gives "100", and an item not in the list (index -1) gives "00".
            // Without a provider it shows "?".
            numberLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                ItemsListProvider<T> itemsListProvider = getItemsListProvider();
                if (itemsListProvider != null) {
                    String text = Integer.toString(itemsListProvider.getItems().indexOf(getItem()) + 1);
                    if (text.length() == 1) {
                        text = "0" + text;
                    }
                    return text;
                } else {
                    return "?";
                }
            }, itemProperty(), itemsListProviderProperty()));
        }

        /**
         * False by default, so the toggle is hidden and takes no layout space.
         */
        private final BooleanProperty showOpenButton = new SimpleBooleanProperty(this, "showOpenButton", false);

        public boolean isShowOpenButton() {
            return showOpenButton.get();
        }

        public BooleanProperty showOpenButtonProperty() {
            return showOpenButton;
        }

        public void setShowOpenButton(boolean showOpenButton) {
            this.showOpenButton.set(showOpenButton);
        }

        /**
         * The open state of the item, mirrored by the toggle's selected state.
         */
        private final BooleanProperty open = new SimpleBooleanProperty(this, "open", false);

        public boolean isOpen() {
            return open.get();
        }

        public BooleanProperty openProperty() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open.set(open);
        }
    }
}
