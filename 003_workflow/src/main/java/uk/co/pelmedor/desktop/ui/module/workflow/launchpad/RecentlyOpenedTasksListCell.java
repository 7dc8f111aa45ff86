/*
 * List cell that shows a workflow task as a small grid of status dot, name, id, assignee and due
 * date, and styles the due date as late once it has passed. The cell's nodes are built once and
 * reused: updateItem only rewrites their text and the late style. The grid is hidden whenever the
 * cell holds no item.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import java.time.OffsetDateTime;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.desktop.crmshell.StatusDot;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class RecentlyOpenedTasksListCell extends ListCell<Task> {

    private final Label nameLabel = new Label();

    private final StatusDot<TaskStatus> statusDot = new StatusDot<>();
    private final Label assignedToLabel = new Label();
    private final Label dateLabel = new Label();

    private final Label idLabel = new Label();

    public RecentlyOpenedTasksListCell() {
        getStyleClass().add("recently-opened-tasks-list-cell");
        // A preferred width of 0 lets the list's width decide the cell's width, so long names wrap
        // instead of widening the cell.
        setPrefWidth(0);

        nameLabel.getStyleClass().add("name-label");
        nameLabel.setMinWidth(0);
        nameLabel.setWrapText(true);

        assignedToLabel.getStyleClass().add("assigned-to-label");
        assignedToLabel.setGraphic(new FontIcon(CrmIcon.USER));

        dateLabel.getStyleClass().add("due-date-label");

        idLabel.setGraphic(new FontIcon(CrmIcon.NUMBER));
        idLabel.getStyleClass().add("id-label");

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("grid-pane");

        // The name spans columns 1 and 2 on row 0, the id sits on row 1, and the assignee and due
        // date share row 2.
        gridPane.add(statusDot, 0, 0);
        gridPane.add(nameLabel, 1, 0);
        gridPane.add(idLabel, 1, 1);
        gridPane.add(assignedToLabel, 1, 2);
        gridPane.add(dateLabel, 2, 2);

        GridPane.setHalignment(statusDot, HPos.CENTER);
        GridPane.setValignment(statusDot, VPos.CENTER);
        GridPane.setValignment(nameLabel, VPos.CENTER);
        GridPane.setColumnSpan(nameLabel, 2);
        // Letting these nodes grow widens column 1, which pushes the due date to the right edge.
        GridPane.setHgrow(idLabel, Priority.ALWAYS);
        GridPane.setHgrow(assignedToLabel, Priority.ALWAYS);

        setGraphic(gridPane);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Empty cells keep the text of their last task, so hiding the grid is what keeps them
        // blank.
        gridPane.visibleProperty().bind(itemProperty().isNotNull());
        // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, which caps the height at the preferred
        // height.
        setMaxHeight(Double.NEGATIVE_INFINITY);
    }

    @Override
    protected void updateItem(Task task, boolean empty) {
        super.updateItem(task, empty);

        if (!empty && task != null) {
            idLabel.setText(task.getId());

            statusDot.setStatus(task.getTaskStatus());
            nameLabel.setText(task.getName());

            assignedToLabel.setText(StringUtils.defaultIfEmpty(task.getAssignedTo(), "Unassigned"));

            dateLabel.setText(task.getDueDate() != null ? DateTimeFormatters.Date.SHORT_FORMATTER.format(task.getDueDate()) : "");
            // Checked only when the item is set. A task due at 09:00 and shown at 10:00 gets
            // 'late'. One shown at 08:00 keeps its style until the cell is updated again.
            final boolean condition = task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now());
            UIUtil.toggleClassOnCondition(dateLabel, "late", condition);
        }
    }
}
