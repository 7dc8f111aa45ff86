/*
 * Drives the workflow module's launch pad through TestFX against its workflow services. Each test
 * opens the module, acts on the UI with interact, press, menu firing or a drag, then uses await to
 * poll until the services or the views reflect the change. Reading stored tasks, buckets and
 * workflows back from the same WorkflowManagementServices instance lets a test check what was
 * saved as well as what is shown. Helpers find shown nodes by predicate, walk menu paths by text,
 * create tasks through the Add Task dialog or straight through the services, and count overdue
 * tasks. Several tests rely on seeded data such as buckets B-1 and B-2, workflow W-1, tasks TSK-1
 * to TSK-3 and the tag urgent.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import com.dlsc.gemsfx.MultiColumnListView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;


import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Incident;
import uk.co.pelmedor.crm.workflow.management.model.Priority;
import uk.co.pelmedor.crm.workflow.management.model.Tag;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.search.MultipleTasksSearchField;
import uk.co.pelmedor.desktop.crmshell.search.TaskSearchField;
import uk.co.pelmedor.desktop.crmshell.search.TaskTagsSearchField;
import uk.co.pelmedor.desktop.crmshell.search.UserSearchField;
import uk.co.pelmedor.desktop.shell.controls.RegexTextField;
import uk.co.pelmedor.desktop.ui.module.workflow.dialogs.EditTaskView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.CrmCalendarViewWithMarkedDays;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.SideListView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.SummaryBox;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.TaskBoxView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.TasksView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.WorkflowBox;

/**
 * The workflow jobs from the launch pad, against the in-memory workflow services.
 */
class WorkflowJobsTest extends ProgramTest {

    /**
     * The launch pad controller taken from the injection context; tests use it to open a task, to
     * refresh, and to reach the module's showBucket and showWorkflow pages.
     */
    private LaunchPadController launchPad;
    /**
     * The same service instance the UI writes through, so what a test reads from it is what the UI
     * stored.
     */
    private WorkflowManagementServices services;
    /**
     * The task list of the launch pad start page, found by its id after the module opens.
     */
    private TasksView home;

    /**
     * Order matters here: the module must be open before the context can hand out its controller
     * and before the #tasksView node exists to be looked up.
     */
    @BeforeEach
    void openLaunchPad() {
        openModule(WorkflowManagementModule.class);
        launchPad = context.getInstance(LaunchPadController.class);
        services = context.getInstance(WorkflowManagementServices.class);
        home = lookup("#tasksView").query();
        // Waiting for a seeded task name means the first asynchronous load has finished, so no
        // test starts against an empty list.
        await(() -> names(home.getTasks()).contains("Book meter exchange"));
    }

    @Test
    void tasksShowInColumnsListSearchAndOverdue() {
        assertTrue(names(home.getTasks()).containsAll(List.of("Check disputed December bill", "Chase missing reads")));
        // The first text field inside the task view acts as its search box; after "meter" is
        // typed, only one seeded task name still matches.
        interact(() -> from(home).lookup(".text-field").<TextField>query().setText("meter"));
        assertEquals(List.of("Book meter exchange"), names(home.getTasks()));
        // Firing the OVERDUE toggle switches the mode; the overdue list then holds just the seeded
        // task that is past due.
        interact(from(home).lookup("OVERDUE").<ToggleButton>query()::fire);
        assertEquals(TasksView.Mode.OVERDUE, home.getMode());
        assertEquals(List.of("Book meter exchange"), names(home.getOverdueTasks()));
        // The view toggles are told apart by their toString form, which includes the button text
        // in quotes, so 'List' picks the list toggle.
        interact(from(home).lookup(".toggle-button").match(node -> node.toString().contains("'List'")).<ToggleButton>query()::fire);
        assertEquals(TasksView.View.LIST, home.getView());
    }

    @Test
    void openATaskTagItAndChangeItsStatus() {
        Task task = task("Check disputed December bill");
        interact(() -> launchPad.setTask(task));
        // Details load asynchronously and more than one property view can exist, so this waits for
        // one that carries a tags item and then keeps that one.
        await(() -> lookup(".property-view").queryAll().stream().anyMatch(view -> tags((PropertyView) view).isPresent()));
        PropertyView details = lookup(".property-view").queryAll().stream().map(PropertyView.class::cast).filter(view -> tags(view).isPresent()).findFirst().orElseThrow();
        await(() -> !tags(details).orElseThrow().getValue().isEmpty());
        // The nanoTime suffix gives the tag a name no earlier run stored, so the service check
        // below can only pass through this addition.
        Tag urgent = new Tag("urgent-" + System.nanoTime());
        interact(() -> tags(details).orElseThrow().getValue().add(urgent));
        // Adding to the observable tag list is expected to save the tag through the services,
        // which are polled until it is assigned.
        await(() -> body(services.getTagsAssignedToTask(task.getId())).stream().anyMatch(tag -> urgent.getName().equals(tag.getName())));

        List<MenuItem> menu = home.getMenuItems(task);
        // This takes the fourth entry of the task menu to be a submenu whose first item sets
        // IN_PROGRESS; reordering that menu breaks the test.
        MenuItem inProgress = ((Menu) menu.get(3)).getItems().getFirst();
        interact(inProgress::fire);
        await(() -> body(services.getTaskById(task.getId())).getTaskStatus() == TaskStatus.IN_PROGRESS);
        // Besides the stored status, the home list must also show the new status for the same task
        // id.
        await(() -> home.getTasks().stream().anyMatch(t -> t.getId().equals(task.getId()) && t.getTaskStatus() == TaskStatus.IN_PROGRESS));
    }

    @Test
    void createTwoTasksAndRefuseOneWithoutTitle() {
        LocalDate due = LocalDate.now().plusDays(8);
        createTask("Call back Harriet", due);
        createTask("Send the meter form", due);
        // The stored due date is an OffsetDateTime, so it is moved to the system zone before it is
        // compared with the picked local date.
        assertEquals(due, task("Call back Harriet").getDueDate().atZoneSameInstant(ZoneId.systemDefault()).toLocalDate());
        assertEquals(due, task("Send the meter form").getDueDate().atZoneSameInstant(ZoneId.systemDefault()).toLocalDate());

        // With an empty title, createTask skips its wait for a stored task, so the dialog stays
        // open and its validation message can be read.
        createTask("", due);
        assertFalse(shell.getDialogs().isEmpty());
        assertEquals("Missing title.", lookup(".validation-error-message").<javafx.scene.text.Text>query().getText());
    }

    @Test
    void anExistingTaskSavedFromTheFormKeepsItsParentRelatedTaskAndTags() {
        // Seeded TSK-2 has parent TSK-1, related task TSK-3 and the tag urgent, as the assertions
        // below expect.
        Task task = body(services.getTaskById("TSK-2"));
        // waitForAsyncFx builds the view on the FX thread and fails after 5000 ms.
        EditTaskView view = WaitForAsyncUtils.waitForAsyncFx(5000, () -> shell.getInstance(EditTaskView.class));
        interact(() -> view.getController().setTask(task));
        // Save runs only after both the parent search field and the related tasks field are
        // filled, because they load asynchronously after setTask.
        await(() -> from(view.getView()).lookup((TaskSearchField field) -> field.getSelectedItem() != null).tryQuery().isPresent()
                && from(view.getView()).lookup((MultipleTasksSearchField field) -> !field.getTags().isEmpty()).tryQuery().isPresent());
        interact(view.getController()::save);
        // The assertions read the very task object handed to setTask, so save is expected to write
        // the form's links and tags back into it.
        assertEquals(List.of("TSK-1 PARENT", "TSK-3 OTHER"), task.getLinkedTasks().stream().map(link -> link.getTaskId() + " " + link.getRelationship()).toList());
        assertEquals(List.of("urgent"), task.getTags().stream().map(Tag::getName).toList());
    }

    @Test
    void bucketsWorkflowsAndIncidentsAreListedAndAdded() {
        // The start page shows exactly three summary boxes in this order.
        assertEquals(List.of(WorkflowBox.Type.BUCKET, WorkflowBox.Type.WORKFLOW, WorkflowBox.Type.INCIDENT),
                lookup(".summary-box").queryAll().stream().map(box -> ((SummaryBox) box).getType()).toList());
        press("View all buckets");
        SideListView<Bucket> buckets = lookup("#bucketsListView").query();
        // At least two seeded buckets must load before the new one is added.
        await(() -> buckets.getListView().getItems().size() >= 2);
        assertEquals(WorkflowBox.Type.BUCKET, buckets.getType());

        // addNamed types the name into the prompt dialog and confirms it.
        addNamed("Add Bucket", "Complaints");
        await(() -> buckets.getListView().getItems().stream().anyMatch(bucket -> "Complaints".equals(bucket.getName())));

        // Add Incident is reached from the home view, so the test goes back there first.
        press("Home");
        assertTrue(lookup("#homeView").query().isVisible());
        addNamed("Add Incident", "Storm outage");
        // The incident must be stored before the incidents list opens, so that the list's load
        // includes it.
        await(() -> body(services.getAllIncidents()).stream().anyMatch(incident -> "Storm outage".equals(incident.getName())));
        press("View all incidents");
        SideListView<Incident> incidents = lookup("#incidentsListView").query();
        await(() -> incidents.getListView().getItems().stream().map(Incident::getName).toList()
                .containsAll(List.of("Missed meter reads in November", "Storm outage")));
    }

    @Test
    void aTaskWithoutADueDateOnTheStartBucketAndWorkflowPages() {
        // The counts are taken before anything is stored. Of the three tasks stored below, only
        // "Overdue since yesterday" is past due, and it lands in both B-2 and W-1, so each
        // expected label is the old count plus one.
        long overdueInBucket = overdue(body(services.getTasksInBucket("B-2")));
        long overdueInWorkflow = overdue(body(services.getTasksInWorkflow("W-1")));
        LocalDate inThreeDays = LocalDate.now().plusDays(3);
        // This task goes to B-2 with no workflow; its date must show as a marked day in the start
        // page month view.
        store("Due in three days", inThreeDays, null);
        // A task with no due date is skipped by overdue(), so it must not raise either count.
        store("No due date yet", null, "W-1");
        store("Overdue since yesterday", LocalDate.now().minusDays(1), "W-1");
        interact(launchPad::refresh);
        await(() -> names(home.getTasks()).contains("No due date yet"));
        // The month view is looked up under the home view so that month views on other pages are
        // not picked.
        CrmCalendarViewWithMarkedDays startMonth = from(lookup("#homeView").<Node>query()).lookup("#monthView").query();
        await(() -> startMonth.getMarkedDays().contains(inThreeDays));

        Bucket bucket = body(services.getBucketById("B-2"));
        interact(() -> launchPad.getModule().showBucket(bucket));
        // Several count labels can exist, so this checks that one of them reads the stored task
        // count of B-2 followed by " tasks".
        await(() -> countLabels().contains(body(services.getTasksInBucket("B-2")).size() + " tasks"));
        // The expression adds before it joins strings, because + works left to right on a long and
        // an int first: with 2 overdue before, the expected text is "3 OVERDUE".
        assertEquals(overdueInBucket + 1 + " OVERDUE", overdueLabel(false));

        Workflow workflow = body(services.getWorkflowById("W-1"));
        interact(() -> launchPad.getModule().showWorkflow(workflow));
        await(() -> countLabels().contains(body(services.getTasksInWorkflow("W-1")).size() + " tasks"));
        assertEquals(overdueInWorkflow + 1 + " OVERDUE", overdueLabel(true));
    }

    /** The tasks due before now. */
    private static long overdue(List<Task> tasks) {
        // Tasks with a null due date never count. A due date at the start of today is already
        // before now, so it counts.
        return tasks.stream().filter(task -> task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now())).count();
    }

    /** Stores a task in bucket B-2 with the due date, or none, and the workflow, or none. */
    private Task store(String name, LocalDate due, String workflowId) {
        Task task = new Task();
        task.setName(name);
        task.setBucketId("B-2");
        task.setWorkflowId(workflowId);
        task.setTaskStatus(TaskStatus.TO_DO);
        // A null date stays null; otherwise the start of the day in the system zone becomes an
        // offset date-time.
        task.setDueDate(due == null ? null : due.atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime());
        // This returns the copy the service created, whose id the callers use to read the task
        // back.
        return body(services.createTask(task));
    }

    /** The overdue label of the workflow page, or of the bucket page. */
    private String overdueLabel(boolean workflowPage) {
        // Both the bucket and the workflow pages have an #overdueLabel. Only the workflow page has
        // a #statusButton under the label's parent, and Node.lookup also searches descendants, so
        // the boolean picks the page.
        return lookup("#overdueLabel").queryAll().stream().filter(label -> (label.getParent().lookup("#statusButton") != null) == workflowPage)
                .map(label -> ((Label) label).getText()).findFirst().orElseThrow();
    }

    @Test
    void aTaskDeletedFromItsBucketLeavesTheLaunchPad() {
        Task task = new Task();
        // The nanoTime suffix keeps the name unique, so the checks for disappearance cannot match
        // another task.
        task.setName("Delete me " + System.nanoTime());
        task.setBucketId("B-1");
        task.setTaskStatus(TaskStatus.TO_DO);
        // This is due at the start of today, so the new task is already past due.
        task.setDueDate(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime());
        Task created = body(services.createTask(task));
        interact(launchPad::refresh);
        await(() -> names(home.getTasks()).contains(task.getName()));

        press("View all buckets");
        TasksView bucketTasks = lookup("#bucketTasksView").query();
        SideListView<Bucket> buckets = lookup("#bucketsListView").query();
        await(() -> !buckets.getListView().getItems().isEmpty());
        // B-1 is selected by id, because the list may start with another bucket selected.
        interact(() -> buckets.getListView().getSelectionModel().select(buckets.getListView().getItems().stream().filter(b -> "B-1".equals(b.getId())).findFirst().orElseThrow()));
        await(() -> names(bucketTasks.getUnfilteredTasks()).contains(task.getName()));
        Task listed = bucketTasks.getUnfilteredTasks().stream().filter(t -> t.getId().equals(created.getId())).findFirst().orElseThrow();
        // The second menu entry deletes the task, and the confirmation dialog is answered with
        // Yes.
        interact(() -> bucketTasks.getMenuItems(listed).get(1).fire());
        press("Yes");
        // The unfiltered list is checked so that a search text cannot hide a task that is still
        // present.
        await(() -> !names(home.getUnfilteredTasks()).contains(task.getName()));
    }

    @Test
    void cardsOfTheBucketAndWorkflowPagesChangeStatusAndDelete() {
        // This task goes to bucket B-2 only, so it shows on the bucket page; the next one also
        // joins workflow W-1 for the workflow page.
        Task moved = store("Move me on", LocalDate.now().plusDays(2), null);
        Task deleted = store("Delete me from the workflow", LocalDate.now().plusDays(2), "W-1");
        Bucket bucket = body(services.getBucketById("B-2"));
        interact(() -> launchPad.getModule().showBucket(bucket));
        // The path walks the card menu from the Change status submenu down to its In Progress
        // item.
        fire(cardMenu("Move me on"), "Change status", "In Progress");
        await(() -> body(services.getTaskById(moved.getId())).getTaskStatus() == TaskStatus.IN_PROGRESS);

        Workflow workflow = body(services.getWorkflowById("W-1"));
        interact(() -> launchPad.getModule().showWorkflow(workflow));
        fire(cardMenu("Delete me from the workflow"), "Delete task");
        press("Yes");
        await(() -> body(services.getAllTasks()).stream().noneMatch(t -> t.getId().equals(deleted.getId())));
    }

    @Test
    void theWorkflowStatusPickedFromItsButtonIsSaved() {
        Workflow workflow = body(services.getWorkflowById("W-1"));
        interact(() -> launchPad.getModule().showWorkflow(workflow));
        // The status button showing IN PROGRESS carries the workflow's status; picking Closed and
        // then saving the module must store CLOSED.
        fire(node(TaskStatusButton.class, button -> "IN PROGRESS".equals(button.getText())), "Closed");
        save(launchPad.getModule());
        assertEquals(TaskStatus.CLOSED, body(services.getWorkflowById("W-1")).getWorkflowTasksStatus());
    }

    @Test
    void aCardDraggedToInProgress() {
        Task task = store("Drag me along", LocalDate.now().plusDays(2), null);
        Bucket bucket = body(services.getBucketById("B-2"));
        interact(() -> launchPad.getModule().showBucket(bucket));
        TaskBoxView card = card("Drag me along");
        // Among the multi-column views, the shown one with headers is the board of the bucket
        // page.
        MultiColumnListView<?> columns = lookup(".multi-column-list-view").match(this::showing).match(view -> ((MultiColumnListView<?>) view).isShowHeaders()).query();
        // The target is the ListView whose item list is the very same object as the second
        // column's items, matched by identity.
        ListView<?> inProgress = from(columns).lookup(".list-view").queryAllAs(ListView.class).stream().filter(list -> list.getItems() == columns.getColumns().get(1).getItems()).findFirst().orElseThrow();
        drag(card).dropTo(inProgress);
        await(() -> body(services.getTaskById(task.getId())).getTaskStatus() == TaskStatus.IN_PROGRESS);
    }

    @Test
    void resolveRefusesAnEmptyMprnAndReadsTheSubmittedOneBack() {
        Task task = task("Book meter exchange");
        // resolve returns the MPRN field only once the form has filled it.
        RegexTextField mprn = resolve(task);
        LocalDate start = LocalDate.now().plusDays(10);
        interact(() -> startDate().setValue(start));
        // The field is cleared with the keyboard, so the text field's own input handling runs as
        // it does for a user.
        clickOn(mprn).push(KeyCode.CONTROL, KeyCode.A).type(KeyCode.BACK_SPACE);
        assertEquals("", mprn.getText());
        interact(submit()::fire);
        // Submitting an empty MPRN shows a validation error instead of saving.
        assertTrue(showing(lookup(".validation-error-message").query()));
        // write types into the field that still has focus from the click above.
        write("1234567");
        assertEquals("1234567", mprn.getText());
        interact(submit()::fire);
        // The submitted MPRN is stored in the task's additional properties under the key MPRN.
        await(() -> "1234567".equals(body(services.getTaskById(task.getId())).getAdditionalProperties().get("MPRN")));
        press("OK");

        // Resolving the stored task again must fill the form from the saved values: the same MPRN
        // and start date.
        RegexTextField again = resolve(body(services.getTaskById(task.getId())));
        assertEquals("1234567", again.getText());
        assertEquals(start, startDate().getValue());
    }

    private CrmCalendarPicker startDate() {
        // Only the picker that is shown is wanted, since other pickers may sit in hidden views.
        return lookup((CrmCalendarPicker picker) -> showing(picker)).query();
    }

    /** Resolves the task with its first template from its menu, once the form shows its MPRN field. */
    private RegexTextField resolve(Task task) {
        // The last task menu entry is taken to be a submenu of templates, and its first template
        // is used.
        MenuItem addGas = ((Menu) home.getMenuItems(task).getLast()).getItems().getFirst();
        interact(addGas::fire);
        // The wait ends once a shown MPRN field is non-empty, meaning the form has been filled
        // from the task.
        await(() -> lookup((RegexTextField field) -> showing(field) && !field.getText().isEmpty()).tryQuery().isPresent());
        return lookup((RegexTextField field) -> showing(field)).query();
    }

    private ButtonBase submit() {
        // A SUBMIT button that is not shown, from an earlier form, is excluded.
        return lookup((ButtonBase button) -> "SUBMIT".equals(button.getText()) && showing(button)).query();
    }

    private TaskBoxView card(String name) {
        // Cards whose task is still null, and cards not shown on the current page, are skipped.
        return node(TaskBoxView.class, card -> card.getTask() != null && name.equals(card.getTask().getName()) && showing(card));
    }

    /** The menu button of the task's card, shown, so that it holds the card's actions. */
    private MenuButton cardMenu(String name) {
        MenuButton menu = from(card(name)).lookup(".more-button").query();
        interact(menu::show);
        return menu;
    }

    /** Fires the item at the end of the path of menu texts. */
    private void fire(MenuButton menu, String... path) {
        // Each text is matched among the current items; a Menu descends into its items, while any
        // other item leaves an empty list, so a longer path then fails with
        // NoSuchElementException.
        List<MenuItem> items = menu.getItems();
        MenuItem item = null;
        for (String text : path) {
            item = items.stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
            items = item instanceof Menu sub ? sub.getItems() : List.of();
        }
        // The path must hold at least one text; with none, item stays null and the method
        // reference throws NullPointerException.
        interact(item::fire);
        interact(menu::hide);
    }

    private void createTask(String title, LocalDate due) {
        press("Add Task");
        // The demo user is looked up in the user services and set in every user field of the
        // dialog.
        User demo = body(context.getInstance(UserServices.class).getAllUsers()).stream().filter(user -> "demo".equals(user.getUserName())).findFirst().orElseThrow();
        interact(() -> {
            lookup((Node node) -> node instanceof UserSearchField).queryAll().forEach(field -> ((UserSearchField) field).setSelectedItem(demo));
            lookup((Node node) -> node instanceof CrmCalendarPicker).<CrmCalendarPicker>query().setValue(due);
            // Only a ComboBox and a TextField whose parent is a GridPane are the form's own
            // fields, which keeps other combo boxes and text fields in the dialog out of the
            // match.
            lookup((Node node) -> node instanceof ComboBox && node.getParent() instanceof GridPane).<ComboBox<Priority>>query().setValue(Priority.HIGH);
            lookup((Node node) -> node instanceof TextField && node.getParent() instanceof GridPane).<TextField>query().setText(title);
            lookup((Node node) -> node instanceof TextArea).<TextArea>query().setText("Asked on the phone");
        });
        press("OK");
        // An empty title is expected to be refused, so no task will appear and waiting for one
        // would only time out.
        if (!title.isEmpty()) {
            await(() -> body(services.getAllTasks()).stream().anyMatch(t -> title.equals(t.getName())));
        }
    }

    private void addNamed(String button, String name) {
        press(button);
        // The text field sits inside the prompt dialog's wrapper, which keeps other text fields
        // out of the match.
        interact(() -> lookup(".prompt-node-wrapper .text-field").<TextField>query().setText(name));
        press("OK");
    }

    private List<String> countLabels() {
        // All count labels are returned, because more than one page may have one.
        return lookup("#tasksCountLabel").queryAll().stream().map(label -> ((Label) label).getText()).toList();
    }

    private Task task(String name) {
        // This picks the first stored task with the name and throws if there is none.
        return body(services.getAllTasks()).stream().filter(t -> name.equals(t.getName())).findFirst().orElseThrow();
    }

    /**
     * TagsItem is generic, so the cast to TagsItem<Tag> cannot be checked at run time.
     */
    @SuppressWarnings("unchecked")
    private static Optional<PropertyView.TagsItem<Tag>> tags(PropertyView view) {
        return view.getItems().stream().filter(PropertyView.TagsItem.class::isInstance).map(item -> (PropertyView.TagsItem<Tag>) item).findFirst();
    }

    private static List<String> names(List<Task> tasks) {
        return tasks.stream().map(Task::getName).toList();
    }

    @Test
    void aTaskAddedShowsOnTheLaunchPad() {
        createTask("Ring the landlord", LocalDate.now().plusDays(8));
        await(() -> names(home.getTasks()).contains("Ring the landlord"));
    }

    @Test
    void theFirstBucketIsPickedAndItsTasksShownOnceTheListLoads() {
        press("View all buckets");
        SideListView<Bucket> buckets = lookup("#bucketsListView").query();
        // After the list loads, the first bucket is expected to be selected automatically.
        await(() -> buckets.getListView().getSelectionModel().getSelectedIndex() == 0);
        TasksView bucketTasks = lookup("#bucketTasksView").query();
        String id = buckets.getListView().getSelectionModel().getSelectedItem().getId();
        // This compares names in order against the service's tasks for the selected bucket.
        await(() -> names(bucketTasks.getUnfilteredTasks()).equals(names(body(services.getTasksInBucket(id)))));
    }

    @Test
    void theTagsFieldOfANewTaskSuggestsTheStoredTags() {
        press("Add Task");
        TaskTagsSearchField tags = node(TaskTagsSearchField.class, field -> showing(field));
        // The partial text "urg" must bring the stored tag urgent into the suggestions.
        interact(() -> tags.getEditor().setText("urg"));
        await(() -> tags.getSuggestions().stream().anyMatch(tag -> "urgent".equals(tag.getName())));
    }
}
