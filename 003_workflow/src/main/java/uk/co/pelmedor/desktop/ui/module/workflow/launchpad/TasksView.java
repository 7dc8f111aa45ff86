/*
 * Shows a set of workflow tasks either as one list or as a board with three status columns (to do,
 * in progress, closed), in an all-tasks or overdue-only mode, with a search field above. Tasks
 * enter through unfilteredTasks, and non-empty search text narrows them through the filtered
 * lists. Whenever the task list or the search text changes, updateLists rebuilds the overdue list
 * and the per-status lists. When a task is moved into a status list whose status it doesn't have,
 * the onChangeTaskStatus callback is told. Context-menu actions run workflow service calls through
 * the shell and announce their results on the InfoBus.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import com.dlsc.gemsfx.MultiColumnListView;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.base.CaseFormat;
import com.google.inject.Inject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.workflow.management.model.PartyRole;
import uk.co.pelmedor.crm.workflow.management.model.ResolutionTemplate;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.ItemsListProvider;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.workflow.forms.WorkflowFormView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items.TaskItemView;
import uk.co.pelmedor.desktop.ui.module.workflow.task.TaskDetailsView;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Relies on field injection for infoBus and workflowManagementServices, so those are usable only
 * after the injector has filled them in; the constructor never touches them. setShell must be
 * called before any cell is created or menu action runs, since both fetch views and run calls
 * through the shell.
 */
public class TasksView extends BorderPane {

    // The *complete* set of unfiltered tasks
    private final ListProperty<Task> unfilteredTasks = new SimpleListProperty<>(FXCollections.observableArrayList());
    // The *complete* set of overdue unfiltered tasks
    private final ListProperty<Task> unfilteredOverdueTasks = new SimpleListProperty<>(FXCollections.observableArrayList());

    // The filtered tasks - these may be split further by status in the lists below
    private final FilteredList<Task> filteredTasks = new FilteredList<>(unfilteredTasks);
    // The filtered overdue tasks - these may be split further by status in the lists below
    private final FilteredList<Task> filteredOverdueTasks = new FilteredList<>(unfilteredOverdueTasks);

    // NB the lists below may be backed by the filtered tasks or the unfiltered tasks, depending on if the search bar is being used
    private final ListProperty<Task> todoTasks = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<Task> inProgressTasks = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<Task> closedTasks = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Overdue counterparts of the three status lists, shown as the board columns in OVERDUE mode;
     * each holds tasks of that status whose due date is set and earlier than the moment of the
     * last updateLists call.
     */
    private final ListProperty<Task> overdueTodoTasks = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<Task> overdueInProgressTasks = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<Task> overdueClosedTasks = new SimpleListProperty<>(FXCollections.observableArrayList());

    private final LoadingPane loadingPane;
    /**
     * Receives the deleted and updated notifications sent by the delete and change-status menu
     * actions.
     */
    @Inject
    private InfoBus infoBus;
    @Inject
    private WorkflowManagementServices workflowManagementServices;

    /**
     * Shared with the search field through a binding, and used by cells and menu actions to obtain
     * views and run service calls.
     */
    private final ObjectProperty<CrmShell> shell = new SimpleObjectProperty<>(this, "shell");
    /**
     * True whenever the search text is non-empty; it picks the filtered or complete lists for
     * tasks and overdueTasks and disables drag and drop in both views.
     */
    private final BooleanProperty filterActive = new SimpleBooleanProperty(this, "filterActive");
    /**
     * Bound in the constructor to filteredTasks or unfilteredTasks; task data itself enters
     * through getUnfilteredTasks.
     */
    private final ListProperty<Task> tasks = new SimpleListProperty<>(this, "tasks");
    /**
     * Bound like tasks, to filteredOverdueTasks or unfilteredOverdueTasks, and feeds the
     * single-column list in OVERDUE mode.
     */
    private final ListProperty<Task> overdueTasks = new SimpleListProperty<>(this, "overdueTasks");
    /**
     * Called with a task and a target status when a task of another status is added to one of the
     * six status lists, so it must be set before tasks can be moved between columns.
     */
    private BiConsumer<Task, TaskStatus> onChangeTaskStatus;
    private final StringProperty filterText = new SimpleStringProperty(this, "filterText");
    private final ObjectProperty<Preferences> preferences = new SimpleObjectProperty<>(this, "preferences");
    /**
     * Only passed on to the index-number wrapper views, so it has no visible effect while
     * showIndexNumbers is false.
     */
    private final BooleanProperty showOpenButton = new SimpleBooleanProperty(this, "showOpenButton", false);
    /**
     * Changing it installs a new list cell factory, because each list cell picks its layout once
     * when it is built; the board's task boxes bind their index display to it directly.
     */
    private final BooleanProperty showIndexNumbers = new SimpleBooleanProperty(this, "showIndexNumbers", false);
    /**
     * COLUMNS by default; the header toggles and the visibility of the two views follow it.
     */
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view", View.COLUMNS);
    /**
     * ALL by default, matching the ALL toggle that starts selected in the header.
     */
    private final ObjectProperty<Mode> mode = new SimpleObjectProperty<>(this, "mode", Mode.ALL);
    /**
     * Bound into every cell's item or box view, so replacing the consumer also reaches cells that
     * already exist.
     */
    private final ObjectProperty<Consumer<Task>> onOpenTask = new SimpleObjectProperty<>(this, "onOpenTask");

    /**
     * Wires a chain of bindings: search text drives filterActive and the filter predicates, these
     * decide what tasks and overdueTasks point at, and changes there run updateLists, which fills
     * the per-status lists. The predicate bindings are registered on filterText before the update
     * listener, so when the text changes the filtered lists are already re-filtered by the time
     * updateLists reads them.
     */
    public TasksView() {
        getStyleClass().add("tasks-view");

        setTop(createHeader());

        loadingPane = new LoadingPane(createCenter());
        setCenter(loadingPane);

        // isNotEmpty treats a null string like an empty one, so clearing the field to null also
        // turns the filter off.
        filterActive.bind(filterTextProperty().isNotEmpty());
        // A new predicate is built for every text change, and the FilteredList re-filters as soon
        // as its predicate property is invalidated.
        filteredTasks.predicateProperty().bind(Bindings.createObjectBinding(this::createTextPredicate, filterText));
        filteredOverdueTasks.predicateProperty().bind(Bindings.createObjectBinding(this::createTextPredicate, filterText));

        // While searching, tasks is the filtered view; otherwise it is the complete list itself,
        // so content changes to unfilteredTasks reach tasks in both cases.
        tasks.bind(Bindings.createObjectBinding(() -> isFilterActive() ? filteredTasks : unfilteredTasks, filterActive));
        overdueTasks.bind(Bindings.createObjectBinding(() -> isFilterActive() ? filteredOverdueTasks : unfilteredOverdueTasks, filterActive));

        // Content changes, switching between filtered and complete lists, and text edits all rerun
        // updateLists, so one edit can trigger it more than once; it only rebuilds lists from the
        // current data, so repeated runs give the same result.
        InvalidationListener updateListener = it -> updateLists();
        tasks.addListener(updateListener);
        filterTextProperty().addListener(updateListener);

        // updateLists fills each status list only with tasks already of that status, so
        // recomputing never fires the callback. Only a task arriving with another status does: for
        // example, a TO_DO task moved into inProgressTasks calls onChangeTaskStatus(task,
        // IN_PROGRESS).
        installListener(todoTasks, TaskStatus.TO_DO);
        installListener(inProgressTasks, TaskStatus.IN_PROGRESS);
        installListener(closedTasks, TaskStatus.CLOSED);

        installListener(overdueTodoTasks, TaskStatus.TO_DO);
        installListener(overdueInProgressTasks, TaskStatus.IN_PROGRESS);
        installListener(overdueClosedTasks, TaskStatus.CLOSED);
    }

    /**
     * Matches when the search text occurs, ignoring case, in the task name or in the linked party
     * names for REPORTED_BY or ASSIGNED_TO; for example "inv" matches a task named "Invoice
     * check". A null field never matches, and null search text matches nothing, which has no
     * effect because filterActive is then false and the complete list is used.
     */
    private Predicate<Task> createTextPredicate() {
        return task -> StringUtils.containsIgnoreCase(task.getName(), getFilterText()) || StringUtils.containsIgnoreCase(task.getLinkedPartyName(PartyRole.REPORTED_BY), getFilterText()) || StringUtils.containsIgnoreCase(task.getLinkedPartyName(PartyRole.ASSIGNED_TO), getFilterText());
    }

    public void setShell(final CrmShell shell) {
        this.shell.set(shell);
    }

    public CrmShell getShell() {
        return shell.get();
    }

    public ObjectProperty<CrmShell> shellProperty() {
        return shell;
    }

    public final LoadingPane getLoadingPane() {
        return loadingPane;
    }

    public BooleanProperty filterActiveProperty() {
        return filterActive;
    }

    public boolean isFilterActive() {
        return filterActive.get();
    }

    public ObservableList<Task> getTasks() {
        return tasks.get();
    }

    public ListProperty<Task> tasksProperty() {
        return tasks;
    }

    public void setTasks(final ObservableList<Task> tasks) {
        this.tasks.set(tasks);
    }

    public ObservableList<Task> getOverdueTasks() {
        return overdueTasks.get();
    }

    public ListProperty<Task> overdueTasksProperty() {
        return overdueTasks;
    }

    public void setOverdueTasks(final ObservableList<Task> overdueTasks) {
        this.overdueTasks.set(overdueTasks);
    }

    /**
     * Only additions are inspected; removals, which happen when a task leaves a column, are
     * ignored. Each added task whose status differs from the list's status is handed to the
     * callback with that status, and the task object itself is not changed here.
     */
    private void installListener(final ObservableList<Task> taskList, final TaskStatus newTaskStatus) {
        taskList.addListener((ListChangeListener<Task>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(task -> {
                        if (!Objects.equals(task.getTaskStatus(), newTaskStatus)) {
                            getOnChangeTaskStatus().accept(task, newTaskStatus);
                        }
                    });
                }
            }
        });
    }

    public BiConsumer<Task, TaskStatus> getOnChangeTaskStatus() {
        return onChangeTaskStatus;
    }

    public void setOnChangeTaskStatus(final BiConsumer<Task, TaskStatus> onChangeTaskStatus) {
        this.onChangeTaskStatus = onChangeTaskStatus;
    }

    public String getFilterText() {
        return filterText.get();
    }

    public StringProperty filterTextProperty() {
        return filterText;
    }

    public void setFilterText(final String filterText) {
        this.filterText.set(filterText);
    }

    /**
     * Rebuilds the complete overdue list from every task, then the six per-status lists from the
     * current subset. Overdue means not CLOSED, a due date set, and that date before now.
     * OffsetDateTime.now() is read per task at call time, so no task is reclassified as time
     * passes until the next call. The overdue-by-status lists check only status and due date, so
     * overdueClosedTasks can hold closed tasks past their due date even though
     * unfilteredOverdueTasks leaves out every closed task.
     */
    private void updateLists() {
        // Set the *complete* overdue task list
        unfilteredOverdueTasks.setAll(unfilteredTasks.stream().filter(task -> !Objects.equals(task.getTaskStatus(), TaskStatus.CLOSED) && task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now())).toList());

        // The subset of tasks to use is either the complete unfiltered task list or just the filtered task list, depending on if searching
        List<Task> taskList;

        // When not searching, tasks is bound to unfilteredTasks, so either branch yields the
        // subset the views currently show.
        if (isFilterActive()) {
            taskList = filteredTasks;
        } else {
            taskList = tasks;
        }

        // Now split the tasks (and overdue tasks) by status, using the filtered tasks while searching so the task view stays consistent
        todoTasks.setAll(taskList.stream().filter(task -> Objects.equals(task.getTaskStatus(), TaskStatus.TO_DO)).toList());
        inProgressTasks.setAll(taskList.stream().filter(task -> Objects.equals(task.getTaskStatus(), TaskStatus.IN_PROGRESS)).toList());
        closedTasks.setAll(taskList.stream().filter(task -> Objects.equals(task.getTaskStatus(), TaskStatus.CLOSED)).toList());

        // Example: given an IN_PROGRESS task due yesterday and a TO_DO task with no due date, only
        // overdueInProgressTasks gains a task; a null due date never counts as overdue.
        overdueTodoTasks.setAll(taskList.stream().filter(task -> Objects.equals(task.getTaskStatus(), TaskStatus.TO_DO) && task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now())).toList());
        overdueInProgressTasks.setAll(taskList.stream().filter(task -> Objects.equals(task.getTaskStatus(), TaskStatus.IN_PROGRESS) && task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now())).toList());
        overdueClosedTasks.setAll(taskList.stream().filter(task -> Objects.equals(task.getTaskStatus(), TaskStatus.CLOSED) && task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now())).toList());
    }

    public void setPreferences(final Preferences preferences) {
        this.preferences.set(preferences);
    }

    public Preferences getPreferences() {
        return preferences.get();
    }

    public ObjectProperty<Preferences> preferencesProperty() {
        return preferences;
    }

    /**
     * Builds the search field and the two pairs of toggles. The field writes straight into
     * filterText through a bidirectional binding, so setFilterText from code also updates the
     * field.
     */
    private Node createHeader() {
        CrmSearchTextField searchTextField = new CrmSearchTextField();
        searchTextField.textProperty().bindBidirectional(filterTextProperty());
        searchTextField.setHistoryId("tasks-search-field");
        searchTextField.shellProperty().bind(shellProperty());

        ToggleButton overdueButton = new ToggleButton("OVERDUE");
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum width equals the preferred
        // width and the label is not cut off when the header shrinks.
        overdueButton.setMinWidth(Double.NEGATIVE_INFINITY);

        ToggleButton allButton = new ToggleButton("ALL");
        allButton.setMinWidth(Double.NEGATIVE_INFINITY);
        allButton.setSelected(true);

        ToggleGroup allOverdueGroup = new ToggleGroup();
        allOverdueGroup.getToggles().setAll(allButton, overdueButton);

        // A ToggleGroup lets the user deselect the current button, and reselecting the old toggle
        // keeps one selected; that reselection fires this listener again with a non-null toggle.
        // Mode only flows from the buttons to the property, so setting mode from code does not
        // move the selection.
        allOverdueGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            if (newToggle == null) {
                allOverdueGroup.selectToggle(oldToggle);
            }

            if (newToggle == allButton) {
                setMode(Mode.ALL);
            } else if (newToggle == overdueButton) {
                setMode(Mode.OVERDUE);
            }
        });

        ToggleButton listButton = new ToggleButton("List");
        listButton.setGraphic(new FontIcon(CrmIcon.LIST_VIEW));
        listButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        ToggleButton columnsButton = new ToggleButton("Columns");
        columnsButton.setGraphic(new FontIcon(CrmIcon.GRID_VIEW));
        columnsButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        ToggleGroup viewGroup = new ToggleGroup();
        viewGroup.getToggles().setAll(listButton, columnsButton);

        // Same reselect rule as the mode toggles, so exactly one view button stays selected.
        viewGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            if (newToggle == null) {
                viewGroup.selectToggle(oldToggle);
            }

            if (newToggle == listButton) {
                setView(View.LIST);
            } else if (newToggle == columnsButton) {
                setView(View.COLUMNS);
            }
        });

        // subscribe runs once immediately with the current value and again on every change, so the
        // toggles start on COLUMNS and follow setView calls from code; the selection this causes
        // fires the listener above, which sets the same value again without a further change.
        view.subscribe(currentView -> {
            if (Objects.equals(currentView, View.LIST)) {
                viewGroup.selectToggle(listButton);
            } else {
                viewGroup.selectToggle(columnsButton);
            }
        });

        Region spacer1 = new Region();
        spacer1.getStyleClass().add("spacer");

        Region spacer2 = new Region();
        spacer2.getStyleClass().add("spacer");

        // Extra width goes to the search field first; the spacers only grow once it has reached
        // its maximum width.
        HBox.setHgrow(searchTextField, Priority.ALWAYS);
        HBox.setHgrow(spacer1, Priority.SOMETIMES);
        HBox.setHgrow(spacer2, Priority.SOMETIMES);

        HBox header = new HBox(searchTextField, spacer1, allButton, new Separator(Orientation.VERTICAL), overdueButton, spacer2, listButton, new Separator(Orientation.VERTICAL), columnsButton);
        header.getStyleClass().add("header");
        BorderPane.setMargin(header, new Insets(0, 0, 10, 0));

        return header;
    }

    /**
     * Stacks two views over the same data, with one visible and managed at a time according to the
     * view property. The single-column list is fed from tasks or overdueTasks according to mode,
     * and the three-column board from the per-status lists. Both disable drag and drop while a
     * search is active.
     */
    private Node createCenter() {
        // This list view is used for lists of tasks in single column form, i.e. all overdue tasks or all tasks
        MultiColumnListView<Task> singleColumnListView = new MultiColumnListView<>();
        singleColumnListView.setShowHeaders(false);
        singleColumnListView.disableDragAndDropProperty().bind(filterActiveProperty());
        // Binding managed as well as visible keeps the hidden view out of the StackPane's layout.
        singleColumnListView.visibleProperty().bind(viewProperty().isEqualTo(View.LIST));
        singleColumnListView.managedProperty().bind(viewProperty().isEqualTo(View.LIST));
        // The placeholders are empty Task instances; cells hide their content for placeholder
        // items through their visibleProperty bindings.
        singleColumnListView.setPlaceholderFrom(new Task());
        singleColumnListView.setPlaceholderTo(new Task());
        // The list uses small items and shows a DesertView when it has no tasks.
        singleColumnListView.setListViewFactory(lv -> {
            AdvancedItemListView<Task> listView = new AdvancedItemListView<>();
            listView.setPlaceholder(new DesertView());
            listView.setSmallItems(true);
            return listView;
        });

        updateListViewCellFactory(singleColumnListView);
        // Each change of showIndexNumbers installs a fresh cell factory, because a cell chooses
        // between the plain and the index-number layout only when it is created.
        showIndexNumbersProperty().addListener(it -> updateListViewCellFactory(singleColumnListView));

        MultiColumnListView.ListViewColumn<Task> allTasksColumn = new MultiColumnListView.ListViewColumn<>();
        MultiColumnListView.ListViewColumn<Task> overdueTasksColumn = new MultiColumnListView.ListViewColumn<>();
        
        // Now, bind the list view tasks in the two views to the local model, so allows dynamic changes of tasks
        Bindings.bindContentBidirectional(allTasksColumn.getItems(), unfilteredTasks);
        Bindings.bindContentBidirectional(overdueTasksColumn.getItems(), unfilteredOverdueTasks);
        // The items property is then bound to tasks, so this column shows filteredTasks while
        // searching and unfilteredTasks otherwise; the overdue column follows overdueTasks in the
        // same way.
        allTasksColumn.itemsProperty().bind(tasksProperty());
        overdueTasksColumn.itemsProperty().bind(overdueTasksProperty());

        // Show either the all tasks column or the overdue tasks column, depending on the mode being used
        singleColumnListView.getColumns().setAll(List.of(allTasksColumn));
        // Swaps which column object the list shows instead of rebinding items, so each column
        // keeps its own binding to tasks or overdueTasks.
        modeProperty().addListener((InvalidationListener) it -> {
            if (getMode().equals(Mode.OVERDUE)) {
                singleColumnListView.getColumns().setAll(List.of(overdueTasksColumn));
            } else {
                singleColumnListView.getColumns().setAll(List.of(allTasksColumn));
            }
        });

        MultiColumnListView<Task> columnView = new MultiColumnListView<>();
        columnView.setShowHeaders(true);
        columnView.disableDragAndDropProperty().bind(filterActiveProperty());
        columnView.visibleProperty().bind(viewProperty().isEqualTo(View.COLUMNS));
        columnView.managedProperty().bind(viewProperty().isEqualTo(View.COLUMNS));
        columnView.setPlaceholderFrom(new Task());
        columnView.setPlaceholderTo(new Task());
        // Board columns use plain ListView instances; all task rendering is done by the
        // TaskBoxView in each cell.
        columnView.setListViewFactory(lv -> new ListView<>());
        // Each cell creates one TaskBoxView in its initializer and rebinds it to whatever item the
        // cell shows, so boxes are reused as cells change items.
        columnView.setCellFactory(lv -> new MultiColumnListView.ColumnListCell<>(columnView) {

            final TaskBoxView view = new TaskBoxView(TasksView.this);

            {
                // The index is the task's position in the complete list, recomputed when the item
                // or that list changes, so a task keeps its number while searching or moving
                // columns; the third task of unfilteredTasks gets 2 in any column, and a task not
                // in that list gets -1 from indexOf.
                view.indexProperty().bind(Bindings.createIntegerBinding(() -> getUnfilteredTasks().indexOf(getItem()), itemProperty(), getUnfilteredTasks()));
                view.taskProperty().bind(itemProperty());
                view.visibleProperty().bind(itemProperty().isNotNull().and(placeholderProperty().not()));
                view.onOpenTaskProperty().bind(TasksView.this.onOpenTaskProperty());
                view.showIndexProperty().bind(TasksView.this.showIndexNumbersProperty());
                setGraphic(view);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                setMinHeight(Region.USE_PREF_SIZE);
            }

            // The box, not the whole cell, is the node used for the cell's snapshot.
            @Override
            protected Node getSnapshotNode() {
                return view;
            }
        });

        MultiColumnListView.ListViewColumn<Task> todoTasksColumn = new MultiColumnListView.ListViewColumn<>();
        MultiColumnListView.ListViewColumn<Task> inProgressTasksColumn = new MultiColumnListView.ListViewColumn<>();
        MultiColumnListView.ListViewColumn<Task> closedTasksColumn = new MultiColumnListView.ListViewColumn<>();

        SimpleStatusLabel<TaskStatus> todoStatusLabel = new SimpleStatusLabel<>(TaskStatus.TO_DO);
        SimpleStatusLabel<TaskStatus> inProgressStatusLabel = new SimpleStatusLabel<>(TaskStatus.IN_PROGRESS);
        SimpleStatusLabel<TaskStatus> closedStatusLabel = new SimpleStatusLabel<>(TaskStatus.CLOSED);

        Callback<TaskStatus, String> converter = status -> EnumUtil.formatEnumNameAsTitleCase(status.getLabel());
        todoStatusLabel.setStringProvider(converter);
        inProgressStatusLabel.setStringProvider(converter);
        closedStatusLabel.setStringProvider(converter);

        todoTasksColumn.setHeader(todoStatusLabel);
        inProgressTasksColumn.setHeader(inProgressStatusLabel);
        closedTasksColumn.setHeader(closedStatusLabel);

        // Columns run left to right as to do, in progress, closed. Because each column's items are
        // the matching status list, moving a task into another column adds it to that list and so
        // fires the status-change callback.
        columnView.getColumns().setAll(List.of(todoTasksColumn, inProgressTasksColumn, closedTasksColumn));

        bindColumnData(todoTasksColumn, inProgressTasksColumn, closedTasksColumn);

        // Mode changes rebind all three board columns at once, to either the overdue or the normal
        // status lists.
        modeProperty().addListener((InvalidationListener) it -> bindColumnData(todoTasksColumn, inProgressTasksColumn, closedTasksColumn));

        return new StackPane(singleColumnListView, columnView);
    }

    /**
     * Installs a cell factory whose cells choose once, at creation, between an index-number
     * wrapper with an expandable details pane and a plain TaskItemView. Each cell fetches its view
     * from the shell, so the shell has to be set before any cell exists.
     */
    private void updateListViewCellFactory(MultiColumnListView<Task> listView) {
        listView.setCellFactory(lv -> new MultiColumnListView.ColumnListCell<>(listView) {

            final Node dragNode;

            {
                getStyleClass().add("task-cell");

                CrmShell shell = TasksView.this.getShell();

                if (TasksView.this.isShowIndexNumbers()) {
                    // The wrapper takes a TaskItemView from the shell; the cast assumes that
                    // instance is an AdvancedItemView over Task and Status.
                    LaunchPadController.IndexNumberWrapperItemView<Task, Status> view = new LaunchPadController.IndexNumberWrapperItemView<>((AdvancedItemView<Task, Status>) shell.getInstance(TaskItemView.class));
                    view.showOpenButtonProperty().bind(TasksView.this.showOpenButtonProperty());
                    // The cell's list view is offered as the items list provider, and the binding
                    // follows the cell into whichever list view holds it.
                    view.itemsListProviderProperty().bind(Bindings.createObjectBinding(() -> (ItemsListProvider<Task>) getListView(), listViewProperty()));

                    BorderPane borderPane = new BorderPane();
                    borderPane.setTop(view);
                    // A new TaskDetailsView is built each time the wrapper opens, and the bottom
                    // is set to null when it closes, so details exist only for open cells; while
                    // shown, its task follows the cell's item.
                    borderPane.bottomProperty().bind(Bindings.createObjectBinding(() -> {
                        if (view.isOpen()) {
                            TaskDetailsView taskDetailsView = new TaskDetailsView(shell);
                            taskDetailsView.getController().taskProperty().bind(itemProperty());
                            BorderPane.setMargin(taskDetailsView.getView(), new Insets(5, 45, 10, 45));
                            return taskDetailsView.getView();
                        }

                        return null;
                    }, view.openProperty()));

                    // Hides the whole cell graphic for empty cells and for drag placeholders.
                    borderPane.visibleProperty().bind(itemProperty().isNotNull().and(placeholderProperty().not()));

                    setGraphic(borderPane);
                    view.itemProperty().bind(itemProperty());
                    view.visibleProperty().bind(itemProperty().isNotNull().and(placeholderProperty().not()));
                    setGraphic(borderPane);
                    view.onOpenItemProperty().bind(TasksView.this.onOpenTaskProperty());
                    setGraphic(borderPane);

                    // The wrapper, not the border pane, is the snapshot node, so the details pane
                    // is left out of the cell's snapshot.
                    dragNode = view;
                } else {
                    TaskItemView view = shell.getInstance(TaskItemView.class);
                    view.setTasksView(TasksView.this);
                    view.itemProperty().bind(itemProperty());
                    view.visibleProperty().bind(itemProperty().isNotNull().and(placeholderProperty().not()));
                    // In the plain layout, selecting a cell expands its item view.
                    view.expandedProperty().bind(selectedProperty());
                    view.onOpenItemProperty().bind(TasksView.this.onOpenTaskProperty());
                    setGraphic(view);

                    dragNode = view;
                }

                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                setMinHeight(Region.USE_PREF_SIZE);
            }

            @Override
            protected Node getSnapshotNode() {
                return dragNode;
            }
        });
    }

    public boolean isShowOpenButton() {
        return showOpenButton.get();
    }

    public BooleanProperty showOpenButtonProperty() {
        return showOpenButton;
    }

    public void setShowOpenButton(final boolean showOpenButton) {
        this.showOpenButton.set(showOpenButton);
    }

    public boolean isShowIndexNumbers() {
        return showIndexNumbers.get();
    }

    public BooleanProperty showIndexNumbersProperty() {
        return showIndexNumbers;
    }

    public void setShowIndexNumbers(final boolean showIndexNumbers) {
        this.showIndexNumbers.set(showIndexNumbers);
    }

    /**
     * bind replaces any earlier binding, so calling this again on every mode change needs no
     * unbind first. In OVERDUE mode the columns show only past-due tasks of each status, taken
     * from the filtered subset while searching.
     */
    private void bindColumnData(MultiColumnListView.ListViewColumn<Task> todoTasksColumn, MultiColumnListView.ListViewColumn<Task> inProgressTasksColumn, MultiColumnListView.ListViewColumn<Task> closedTasksColumn) {
        if (getMode().equals(Mode.OVERDUE)) {
            todoTasksColumn.itemsProperty().bind(overdueTodoTasks);
            inProgressTasksColumn.itemsProperty().bind(overdueInProgressTasks);
            closedTasksColumn.itemsProperty().bind(overdueClosedTasks);
        } else {
            todoTasksColumn.itemsProperty().bind(todoTasks);
            inProgressTasksColumn.itemsProperty().bind(inProgressTasks);
            closedTasksColumn.itemsProperty().bind(closedTasks);
        }
    }

    /**
     * The live complete list: changes here drive filtering, the overdue computation and every
     * status list, and it is the list the board's index numbers refer to.
     */
    public ObservableList<Task> getUnfilteredTasks() {
        return unfilteredTasks;
    }

    /**
     * Builds a fresh set of context-menu items for one task on each call: copy, delete, convert, a
     * Change status submenu and, only when the task has resolution templates, a Resolve submenu
     * with one entry per template. Status changes from this menu go straight to the service, not
     * through onChangeTaskStatus.
     */
    public List<MenuItem> getMenuItems(Task task) {
        MenuItem copyItem = new MenuItem("Copy task");
        MenuItem deleteTaskItem = new MenuItem("Delete task");
        MenuItem convertItem = new MenuItem("Convert to incident");
        Menu changeStatusItem = new Menu("Change status");

        copyItem.setOnAction(evt -> copyTask(task));
        deleteTaskItem.setOnAction(evt -> deleteTask(task));
        convertItem.setOnAction(evt -> convertTaskToIncident(task));

        MenuItem changeStatusToToDo = new MenuItem("To Do");
        MenuItem changeStatusToInProgress = new MenuItem("In Progress");
        MenuItem changeStatusToClosed = new MenuItem("Closed");

        changeStatusToToDo.setOnAction(evt -> changeTaskStatus(task, TaskStatus.TO_DO));
        changeStatusToInProgress.setOnAction(evt -> changeTaskStatus(task, TaskStatus.IN_PROGRESS));
        changeStatusToClosed.setOnAction(evt -> changeTaskStatus(task, TaskStatus.CLOSED));

        copyItem.setGraphic(new FontIcon(CrmIcon.COPY));
        deleteTaskItem.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
        convertItem.setGraphic(new FontIcon(CrmIcon.CONVERT));
        changeStatusItem.setGraphic(new FontIcon(CrmIcon.CHANGE_STATE));

        // The submenu offers only the two statuses the task is not in; any status other than TO_DO
        // and IN_PROGRESS, such as CLOSED, falls to the last branch.
        if (task.getTaskStatus().equals(TaskStatus.TO_DO)) {
            changeStatusItem.getItems().setAll(changeStatusToInProgress, changeStatusToClosed);
        } else if (task.getTaskStatus().equals(TaskStatus.IN_PROGRESS)) {
            changeStatusItem.getItems().setAll(changeStatusToToDo, changeStatusToClosed);
        } else {
            changeStatusItem.getItems().setAll(changeStatusToToDo, changeStatusToInProgress);
        }

        // Copied into an ArrayList because List.of is immutable and the Resolve menu may still be
        // appended.
        List<MenuItem> items = new ArrayList<>(List.of(copyItem, deleteTaskItem, convertItem, changeStatusItem));
        List<ResolutionTemplate> resolutionTemplates = task.getResolutionTemplates();

        if (resolutionTemplates != null && !resolutionTemplates.isEmpty()) {
            Menu resolveMenu = new Menu("Resolve");
            items.add(resolveMenu);
            resolutionTemplates.forEach(template -> {
                MenuItem item = new MenuItem(template.getLabel());
                item.setOnAction(evt -> resolve(task, template));
                resolveMenu.getItems().add(item);
            });
        }

        return items;
    }

    /**
     * Opens the form for a resolution template, tied to this task's id and prefilled from the
     * task's additional properties, and shows it in the shell once the template has loaded.
     */
    private void resolve(Task task, ResolutionTemplate resolutionTemplate) {
        TemplateServices.TemplateId id = TemplateServices.TemplateId.valueOfById(resolutionTemplate.getTemplateId());

        CrmShell shell = getShell();
        WorkflowFormView view = shell.getInstance(WorkflowFormView.class);
        view.setTemplateId(id);
        view.setTaskId(task.getId());
        view.setFieldLabelPosition(Side.LEFT);
        view.setShowHelpTextForFields(false);
        // The three-argument collect into a HashMap accepts null property values, which
        // Collectors.toMap would reject. Key conversion example: CUSTOMER_REF becomes customerRef.
        view.loadTemplate((formView, template) -> {
            // Form fields use lower camel case keys, task properties upper underscore ones
            formView.setFormData(task.getAdditionalProperties().entrySet().stream().collect(HashMap::new,
                            (map, entry) -> map.put(CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, entry.getKey()), entry.getValue()),
                            HashMap::putAll
            ));
            // Shown only from within the load callback, once the template is available, titled
            // with the template's label.
            shell.showFormView(template.getLabel(), formView);
        });
    }

    private void copyTask(Task task) {
        CrmShell shell = getShell();
        shell.showInformation("Copy Task", "Not implemented, yet!");
    }

    /**
     * Deletes only after the user answers YES. On a true result the deletion is announced through
     * infoBus.deleted, otherwise a warning is shown; this method does not change the task lists
     * directly.
     */
    private void deleteTask(Task task) {
        CrmShell shell = getShell();
        shell.showConfirmation("Delete Task", "Are you sure you want to delete this task?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {
                shell.execute(ServiceInvocation.create("Deleting task ...", () -> workflowManagementServices.deleteTaskById(task.getId()).execute()).onSuccess(success -> {
                    if (success) {
                        infoBus.deleted(task);
                    } else {
                        shell.showWarning("Delete Task", "Deleting task was not successful!");
                    }
                }));
            }
        });
    }

    private void convertTaskToIncident(Task task) {
        CrmShell shell = getShell();
        shell.showInformation("Convert to Incident", "Not implemented, yet!");
    }

    /**
     * Sends the new status to the service and passes the service result, together with the
     * original task, to infoBus.updated; nothing in this class changes the task's status locally.
     */
    private void changeTaskStatus(Task task, TaskStatus status) {
        CrmShell shell = getShell();
        shell.execute(ServiceInvocation.create("Changing task status ...", () -> workflowManagementServices.updateTaskStatusById(task.getId(), status).execute()).onSuccess(updateTasks -> infoBus.updated(updateTasks, task)));
    }

    public View getView() {
        return view.get();
    }

    public ObjectProperty<View> viewProperty() {
        return view;
    }

    public void setView(View view) {
        this.view.set(view);
    }

    public Mode getMode() {
        return mode.get();
    }

    public ObjectProperty<Mode> modeProperty() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode.set(mode);
    }

    public Consumer<Task> getOnOpenTask() {
        return onOpenTask.get();
    }

    public ObjectProperty<Consumer<Task>> onOpenTaskProperty() {
        return onOpenTask;
    }

    public void setOnOpenTask(Consumer<Task> onOpenTask) {
        this.onOpenTask.set(onOpenTask);
    }

    /**
     * LIST shows the single-column list, COLUMNS the three-column status board.
     */
    public enum View {
        LIST, COLUMNS
    }

    /**
     * ALL shows every task (within the search), OVERDUE only the overdue ones, in either view
     * style.
     */
    public enum Mode {
        ALL, OVERDUE
    }
}
