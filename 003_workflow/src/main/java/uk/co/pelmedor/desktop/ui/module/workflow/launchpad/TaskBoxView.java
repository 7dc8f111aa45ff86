/*
 * Shows one Task as a card: a grid with an optional one-based index, the id, the wrapped name, a
 * separator, and assigned-to and due-by fields, with a status strip underneath and an overflow
 * menu button laid over the top-right corner. A listener on the task property fills the labels, so
 * callers can set the task, index, showIndex and onOpenTask after construction and the card
 * updates itself. It toggles style classes for late due dates and for each status. The owning
 * TasksView supplies the menu's items for the current task each time the menu opens, and a still
 * double primary click passes the task to onOpenTask.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import java.time.OffsetDateTime;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import uk.co.pelmedor.crm.workflow.management.model.PartyRole;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TaskBoxView extends StackPane {

    /**
     * Zero-based position of the card, shown as a one-based label with at least two digits while
     * showIndex is true.
     */
    private final IntegerProperty index = new SimpleIntegerProperty(this, "index");

    public int getIndex() {
        return index.get();
    }

    public IntegerProperty indexProperty() {
        return index;
    }

    public void setIndex(int index) {
        this.index.set(index);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final BooleanProperty showIndex = new SimpleBooleanProperty(this, "showIndex");

    public boolean isShowIndex() {
        return showIndex.get();
    }

    public BooleanProperty showIndexProperty() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex.set(showIndex);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final ObservableList<MenuItem> menuItems = FXCollections.observableArrayList();

    /**
     * A content binding mirrors these items into the card's menu button, but the button replaces
     * its items with the TasksView's list each time it opens.
     */
    public final ObservableList<MenuItem> getMenuItems() {
        return menuItems;
    }


    ////////////////////////////////////////////////////////////////////////////

    private final ObjectProperty<Task> task =
            new SimpleObjectProperty<>(this, "task");

    public Task getTask() {
        return task.get();
    }

    public ObjectProperty<Task> taskProperty() {
        return task;
    }

    /**
     * The constructor's listener copies the task's fields into the labels; setting null leaves the
     * previous task's text in place.
     */
    public void setTask(Task task) {
        this.task.set(task);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final ObjectProperty<Consumer<Task>> onOpenTask =
            new SimpleObjectProperty<>(this, "onOpenTask");

    public Consumer<Task> getOnOpenTask() {
        return onOpenTask.get();
    }

    public ObjectProperty<Consumer<Task>> onOpenTaskProperty() {
        return onOpenTask;
    }

    /**
     * The consumer is called only on a still double primary click; while it is null such clicks do
     * nothing.
     */
    public void setOnOpenTask(Consumer<Task> onOpenTask) {
        this.onOpenTask.set(onOpenTask);
    }

    ////////////////////////////////////////////////////////////////////////////

    public TaskBoxView(TasksView tasksView) {
        getStyleClass().add("task-box-view");

        Label indexLabel = new Label();
        indexLabel.getStyleClass().add("index-label");
        indexLabel.visibleProperty().bind(showIndexProperty());
        indexLabel.managedProperty().bind(showIndexProperty());
        // Adds one and pads single digits with a leading zero, so index 0 gives "01", index 8
        // gives "09" and index 9 gives "10".
        indexLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            int index = getIndex() + 1;
            if (index < 10) {
                return "0" + index;
            }
            return Integer.toString(index);
        }, indexProperty(), showIndexProperty()));

        Label idLabel = new Label();
        idLabel.getStyleClass().add("id-label");

        Label nameLabel = new Label();
        nameLabel.setWrapText(true);
        nameLabel.getStyleClass().add("name-label");

        Label assignedToLabel = new Label("ASSIGNED TO");
        assignedToLabel.getStyleClass().add("field-name-label");

        Label dueByLabel = new Label("DUE BY");
        dueByLabel.getStyleClass().add("field-name-label");

        Label assignedToValueLabel = new Label();
        assignedToValueLabel.setGraphic(new FontIcon(CrmIcon.USER));
        assignedToValueLabel.getStyleClass().add("assigned-to-label");

        Label dueByValueLabel = new Label();
        dueByValueLabel.getStyleClass().add("due-by-label");

        MenuButton menuButton = new MenuButton();
        menuButton.getStyleClass().add("more-button");
        menuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        menuButton.setGraphic(new FontIcon(Material.MORE_HORIZ));
        // Keeps the button's item list in step with getMenuItems() whenever that list changes.
        Bindings.bindContent(menuButton.getItems(), getMenuItems());


        Region separator = new Region();
        separator.getStyleClass().add("separator-region");
        // Vertical margin only, so the separator still spans both columns edge to edge.
        GridPane.setMargin(separator, new Insets(10.0, 0.0, 10.0, 0.0));


        Region statusRegion = new Region();
        statusRegion.getStyleClass().add("status-region");


        // Rows, top to bottom: index, id, name spanning both columns, separator, the two field
        // captions, then their two values side by side.
        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("grid-pane");
        gridPane.add(indexLabel, 0, 0);
        gridPane.add(idLabel, 0, 1);
        gridPane.add(nameLabel, 0, 2);

        gridPane.add(separator, 0, 3);

        gridPane.add(assignedToLabel, 0, 4);
        gridPane.add(dueByLabel, 1, 4);
        gridPane.add(assignedToValueLabel, 0, 5);
        gridPane.add(dueByValueLabel, 1, 5);

        GridPane.setValignment(nameLabel, VPos.TOP);
        GridPane.setColumnSpan(nameLabel, 2);
        GridPane.setColumnSpan(separator, 2);
        GridPane.setValignment(idLabel, VPos.BOTTOM);

        // The first column takes all spare width. The second has its min and max set to
        // Region.USE_PREF_SIZE (negative infinity), so it keeps the due-by column at its preferred
        // width.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.ALWAYS);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setMinWidth(Double.NEGATIVE_INFINITY);
        col2.setMaxWidth(Double.NEGATIVE_INFINITY);
        gridPane.getColumnConstraints().setAll(col1, col2);


        // Calling getTask() inside the listener revalidates the property, which an
        // InvalidationListener needs in order to fire again on the next change.
        taskProperty().addListener((InvalidationListener) it -> {
            Task task = getTask();
            if (task != null) {

                idLabel.setText(task.getId());
                nameLabel.setText(task.getName());

                OffsetDateTime dueDate = task.getDueDate();

                // Removing first keeps at most one "late" class when the same card is reused for
                // another task.
                dueByValueLabel.getStyleClass().remove("late");
                if (dueDate != null) {
                    dueByValueLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(dueDate));
                    // Compared with the current time only when the task is set: a due date of
                    // yesterday marks the label late, but a date that passes later does not.
                    if (dueDate.isBefore(OffsetDateTime.now())) {
                        dueByValueLabel.getStyleClass().add("late");
                    }
                } else {
                    dueByValueLabel.setText("---");
                }

                // Clearing all three status classes before adding one keeps exactly one status
                // style on the strip.
                statusRegion.getStyleClass().removeAll("todo", "in-progress", "closed");
                switch (task.getTaskStatus()) {
                    case TO_DO -> statusRegion.getStyleClass().add("todo");
                    case IN_PROGRESS -> statusRegion.getStyleClass().add("in-progress");
                    case CLOSED -> statusRegion.getStyleClass().add("closed");
                    // The null case lets a task without a status leave the strip unstyled instead
                    // of failing in the switch.
                    case null, default -> {
                    }
                }

                // Blank or whitespace-only names count as no assignee and show "Unassigned".
                String assignedTo = task.getLinkedPartyName(PartyRole.ASSIGNED_TO);
                if (StringUtils.isNotBlank(assignedTo)) {
                    assignedToValueLabel.setText(assignedTo);
                } else {
                    assignedToValueLabel.setText("Unassigned");
                }
            }
        });

        VBox vBox = new VBox();
        VBox.setVgrow(gridPane, Priority.ALWAYS);
        vBox.getChildren().addAll(gridPane, statusRegion);

        StackPane.setAlignment(menuButton, Pos.TOP_RIGHT);
        getChildren().addAll(vBox, menuButton);


        // Fetches the items on every opening, so the menu reflects the task shown at that moment.
        menuButton.setOnShowing(evt -> {
            menuButton.getItems().setAll(tasksView.getMenuItems(getTask()));
        });

        setOnMouseClicked(evt -> {
            // isStillSincePress rejects a double click that ends a drag. The consumer may receive
            // null if no task is set.
            if (evt.getButton().equals(MouseButton.PRIMARY) && evt.getClickCount() == 2 && evt.isStillSincePress()) {
                Consumer<Task> onOpenTask = getOnOpenTask();
                if (onOpenTask != null) {
                    onOpenTask.accept(getTask());
                }
            }
        });
    }
}
