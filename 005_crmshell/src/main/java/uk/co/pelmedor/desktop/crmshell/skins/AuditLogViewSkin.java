/*
 * Shows the control's audit entries in a paging list with ten visible rows, sorted by time with
 * untimed entries first. The sorted list wraps the view's items property, so it follows changes to
 * those items. Each entry is drawn by a cell that places an optional graphic beside the action
 * title and a line of user, bullet and time. One cell instance is reused across entries: its nodes
 * are built once, and updates only change texts and the graphic.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.time.ZonedDateTime;

import javafx.beans.binding.Bindings;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class AuditLogViewSkin extends SkinBase<AuditLogView> {

    public AuditLogViewSkin(AuditLogView view) {
        super(view);

        PagingListView<AuditLogView.AuditEntry> listView = new PagingListView<>();
        listView.setVisibleRowCount(10);
        listView.setCellFactory(list -> new AuditEntryListCell());

        // Entries without a time come first.
        SortedList<AuditLogView.AuditEntry> sortedList = new SortedList<>(view.itemsProperty());
        // Ascending by time. For entries at 09:00, with no time, and at 08:00, the order becomes
        // no time, 08:00, 09:00. Two untimed entries compare as equal.
        sortedList.setComparator((o1, o2) -> {
            if (o1.getTime() != null && o2.getTime() != null){
                return o1.getTime().compareTo(o2.getTime());
            } else if (o1.getTime() != null){
                return 1;
            } else if (o2.getTime() != null){
                return -1;
            } else {
                return 0;
            }
        });
        listView.setPlaceholder(new DesertView("No audit items found."));
        listView.setItems(sortedList);

        getChildren().add(listView);
    }

    /**
     * All nodes are built in the constructor because the list reuses cells for many items;
     * updateItem only fills them in.
     */
    static class AuditEntryListCell extends ListCell<AuditLogView.AuditEntry> {
        private final Label actionLabel = new Label();
        private final Label timeLabel = new Label();
        private final Label userLabel = new Label();


        private final StackPane graphicPane;

        public AuditEntryListCell(){
            getStyleClass().add("audit-cell");

            actionLabel.getStyleClass().add("action-label");
            actionLabel.setContentDisplay(ContentDisplay.RIGHT);

            timeLabel.getStyleClass().add("time-label");

            userLabel.getStyleClass().add("user-label");

            Label separatorLabel = new Label("\u2022"); // Unicode for bullet •
            separatorLabel.getStyleClass().add("separator-label");

            HBox hBox = new HBox(5, userLabel, separatorLabel, timeLabel);
            VBox vBox = new VBox(2, actionLabel, hBox);

            graphicPane = new StackPane();
            // The graphic pane shows and takes space only while it holds a node, so entries
            // without a graphic get no empty gap.
            graphicPane.visibleProperty().bind(Bindings.isEmpty(graphicPane.getChildren()).not());
            graphicPane.managedProperty().bind(graphicPane.visibleProperty());

            HBox outerBox = new HBox(10, graphicPane, vBox);
            outerBox.setAlignment(Pos.TOP_LEFT);
            // Hides the whole layout when the cell has no item, because updateItem leaves the
            // previous entry's texts in place for empty cells.
            outerBox.visibleProperty().bind(itemProperty().isNotNull());
            setGraphic(outerBox);
            // GRAPHIC_ONLY keeps the cell's own text out of view, so everything shows through
            // outerBox.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

        @Override
        protected void updateItem(AuditLogView.AuditEntry item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty){
                if (item != null) {
                    String action = item.getAction();
                    actionLabel.setText(EnumUtil.formatEnumNameAsTitleCase(action, ""));

                    Node graphic = item.getGraphic();
                    if (graphic != null) {
                        // setAll replaces any graphic left from the previous item. A JavaFX node
                        // has only one parent, so the same graphic node cannot show in two cells
                        // at once.
                        graphicPane.getChildren().setAll(graphic);
                        StackPane.setAlignment(graphic, Pos.TOP_LEFT);
                    } else {
                        graphicPane.getChildren().clear();
                    }

                    ZonedDateTime time = item.getTime();
                    // A null time shows "Unknown time" instead of reaching the formatter; a blank
                    // or null user likewise shows "Unknown user".
                    if (time != null) {
                        timeLabel.setText(DateTimeFormatters.DateTime.SHORT_FORMATTER.format(time));
                    } else {
                        timeLabel.setText("Unknown time");
                    }

                    if (StringUtils.isNotBlank(item.getUser())) {
                        userLabel.setText(item.getUser());
                    } else {
                        userLabel.setText("Unknown user");
                    }
                }
            }
        }
    }
}
