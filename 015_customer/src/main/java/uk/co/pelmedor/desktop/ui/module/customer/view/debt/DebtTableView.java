/*
 * Displays a debt's items as a three-column table: a date column drawn as a vertical timeline of
 * dots and connecting segments, a balance column showing each row's change against the row below,
 * and an action column naming the action and who took it. Every column's cell value is the whole
 * DebtItem, so each custom cell reads the fields it needs. For the timeline colours and the
 * balance delta, cells also read neighbouring rows from getTableView().getItems(), so the display
 * depends on row order. A custom row draws a separator line under each row, and the table's
 * preferred height tracks its item count.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.debt;

import jakarta.inject.Singleton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.debt.management.model.AgeOfDebt;
import uk.co.pelmedor.crm.debt.management.model.DebtItem;
import uk.co.pelmedor.desktop.crmshell.util.AgeOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.util.DebtActionUtil;
import uk.co.pelmedor.desktop.shell.controls.PrettyTableView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class DebtTableView extends PrettyTableView<DebtItem> {
    @Singleton
    private final DebtActionUtil debtActionUtil = new DebtActionUtil();

    @Singleton
    private final AgeOfDebtUtil ageOfDebtUtil = new AgeOfDebtUtil();

    public DebtTableView() {
        getStyleClass().add("debt-table-view");

        setVerticalScrollBarPadding(new Insets(60.0, 10.0, 20.0, 0.0));
        // The fixed row height of 110 is also the multiplier in the preferred-height binding
        // below, so changing it changes the table's height too.
        setFixedCellSize(110.0);
        // Under the constrained policy the columns share the table width. The date column is
        // pinned at 200 because its min, pref and max widths are equal, and the other two columns
        // take the remaining width.
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);

        TableColumn<DebtItem, DebtItem> dateColumn = new TableColumn("DATE");
        dateColumn.setSortable(false);
        dateColumn.setReorderable(false);
        // The cell value is the row's DebtItem itself, not a single field, wrapped in a new
        // property on each call.
        dateColumn.setCellValueFactory(features -> new SimpleObjectProperty(features.getValue()));
        dateColumn.setCellFactory(column -> new DateCell());

        dateColumn.setPrefWidth(200.0);
        dateColumn.setMinWidth(200.0);
        dateColumn.setMaxWidth(200.0);

        TableColumn<DebtItem, DebtItem> balanceColumn = new TableColumn("BALANCE");
        balanceColumn.setSortable(false);
        balanceColumn.setReorderable(false);
        balanceColumn.setCellValueFactory(features -> new SimpleObjectProperty(features.getValue()));
        balanceColumn.setCellFactory(column -> new BalanceCell());
        balanceColumn.setPrefWidth(20.0);
        // The id lets a stylesheet target this column alone.
        balanceColumn.setId("balance-column");

        TableColumn<DebtItem, DebtItem> actionColumn = new TableColumn("ACTION TAKEN");
        actionColumn.setSortable(false);
        actionColumn.setReorderable(false);
        actionColumn.setCellValueFactory(features -> new SimpleObjectProperty(features.getValue()));
        actionColumn.setCellFactory(column -> new ActionCell());
        actionColumn.setPrefWidth(20.0);

        getColumns().setAll(dateColumn, balanceColumn, actionColumn);

        setRowFactory(tableView -> new TableRow<>() {
            final Line gridLine = new Line();

            {
                gridLine.getStyleClass().add("grid-line");
                // Unmanaged, so the row's own layout ignores the line, and only the coordinates
                // set in layoutChildren place it.
                gridLine.setManaged(false);
            }

            @Override
            protected void layoutChildren() {
                super.layoutChildren();
                // The check runs on every layout pass, so the line is added exactly once and is
                // re-added if the children list no longer holds it.
                if (!getChildren().contains(gridLine)) {
                    getChildren().add(gridLine);
                }
                // Sent to the back so the cell content paints over the line.
                gridLine.toBack();

                final double w = getWidth();
                final double h = getHeight();
                // Example: in a row 110 high whose line has a preferred height of 1, the line is
                // drawn at y 109, from the left inset plus 20 to the width minus the right inset
                // minus 40.
                final double p = gridLine.prefHeight(-1);
                gridLine.setStartX(getInsets().getLeft() + 20.0);
                gridLine.setStartY(h - p);
                gridLine.setEndX(w - getInsets().getRight() - 40.0);
                gridLine.setEndY(h - p);
            }
        });

        // Preferred height is rows × 110 + 50, recomputed whenever the item list changes. The nine
        // items from DebtController give 1040, which the 900 max height below caps, so the table
        // scrolls.
        prefHeightProperty().bind(Bindings.createDoubleBinding(() -> getItems().size() * getFixedCellSize() + 50.0, getItems()));
        setMaxHeight(900.0);
    }

    /**
     * Timeline cell with the date and overdue text on the left and, to their right, a column of
     * upper segment, dot and lower segment. Stacked across rows, these form one vertical line
     * running through the dots.
     */
    private class DateCell extends TableCell<DebtItem, DebtItem> {
        private final Label dateLabel;

        private final Text overdueText;

        private final Text overduePostfixText;

        private final Region dot;

        private final Region upperLine;

        private final Region lowerLine;

        public DateCell() {
            getStyleClass().addAll("debt-cell", "date-cell");

            this.dateLabel = new Label();
            this.overdueText = new Text();
            this.overduePostfixText = new Text();
            this.dot = new Region();
            this.upperLine = new Region();
            this.lowerLine = new Region();

            dateLabel.getStyleClass().add("date-label");
            overdueText.getStyleClass().addAll("overdue-text", "bold");
            overduePostfixText.getStyleClass().add("overdue-text");
            dot.getStyleClass().add("dot");

            upperLine.getStyleClass().add("upper-line");
            lowerLine.getStyleClass().add("lower-line");

            TextFlow overdueTextFlow = new TextFlow(overdueText, overduePostfixText);
            VBox box = new VBox(dateLabel, overdueTextFlow);
            box.getStyleClass().add("cell-content");
            HBox.setHgrow(box, Priority.ALWAYS);

            // The dot and both segments are hidden on empty rows, where the item is null.
            dot.visibleProperty().bind(itemProperty().isNotNull());
            // Row 0 has no upper segment, so the timeline starts at the first dot.
            upperLine.visibleProperty().bind(itemProperty().isNotNull().and(Bindings.notEqual(0, indexProperty())));
            // The last row has no lower segment. The binding is re-evaluated when the index
            // changes, and it returns false while the cell is not attached to a table or the table
            // has no items list.
            lowerLine.visibleProperty().bind(itemProperty().isNotNull().and(Bindings.createBooleanBinding(
                    () -> getTableView() != null && getTableView().getItems() != null && getIndex() != getTableView().getItems().size() - 1,
                    indexProperty()
            )));

            // The segments take all spare height while the dot keeps its own, so the dot stays
            // centred and the segments reach the cell edges.
            VBox.setVgrow(upperLine, Priority.ALWAYS);
            VBox.setVgrow(dot, Priority.NEVER);
            VBox.setVgrow(lowerLine, Priority.ALWAYS);

            VBox lineBox = new VBox(upperLine, dot, lowerLine);
            // With fillWidth off, the dot and the segments keep their own widths and do not
            // stretch to the box width.
            lineBox.setFillWidth(false);
            lineBox.setAlignment(Pos.CENTER);

            HBox hBox = new HBox(box, lineBox);
            hBox.setAlignment(Pos.CENTER_LEFT);

            setGraphic(hBox);
        }

        @Override
        protected void updateItem(DebtItem item, boolean empty) {
            super.updateItem(item, empty);

            // Reset first because cells are reused across rows. Without this, a cell that becomes
            // empty, or whose new item is below the overdue threshold, would keep the previous
            // row's text.
            dateLabel.setText("");
            overdueText.setText("");
            overduePostfixText.setText("");

            if (!empty && item != null) {
                dateLabel.setText(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(item.getDate()));

                AgeOfDebt age = ageOfDebtUtil.getAge(item.getDaysOverdue());

                // Overdue text appears only from the start of the YOUNG age onward. The style
                // classes are replaced with setAll so that a previous row's age class does not
                // linger.
                if (item.getDaysOverdue() >= AgeOfDebt.YOUNG.getStart()) {
                    overdueText.setText(Integer.toString(item.getDaysOverdue()));
                    overduePostfixText.setText(" days overdue");

                    if (age != null) {
                        String ageStyleClass = EnumUtil.convertToStyleClassName(age);

                        overdueText.getStyleClass().setAll("overdue-text", ageStyleClass, "bold");
                        overduePostfixText.getStyleClass().setAll("overdue-text", ageStyleClass);
                    } else {
                        overdueText.getStyleClass().setAll("overdue-text", "bold");
                        overduePostfixText.getStyleClass().setAll("overdue-text");
                    }
                }

                // The lower segment takes this item's age class. When getAge returns null it takes
                // "zero" if the balance is 0.0, and otherwise only its base class.
                if (age != null) {
                    lowerLine.getStyleClass().setAll("lower-line", EnumUtil.convertToStyleClassName(age));
                } else if (item.getBalance() == 0.0) {
                    lowerLine.getStyleClass().setAll("lower-line", "zero");
                } else {
                    lowerLine.getStyleClass().setAll("lower-line");
                }

                // The upper segment is styled from the row above by the same rule, so the join
                // between two rows carries the upper row's colour on both sides.
                if (getTableRow().getIndex() > 0) {
                    DebtItem itemAbove = getTableView().getItems().get(getTableRow().getIndex() - 1);

                    AgeOfDebt ageOfItemAbove = ageOfDebtUtil.getAge(itemAbove.getDaysOverdue());

                    if (ageOfItemAbove != null) {
                        upperLine.getStyleClass().setAll("upper-line", EnumUtil.convertToStyleClassName(ageOfItemAbove));
                    } else if (itemAbove.getBalance() == 0.0) {
                        upperLine.getStyleClass().setAll("upper-line", "zero");
                    } else {
                        upperLine.getStyleClass().setAll("upper-line");
                    }
                }
            }
        }
    }

    private class BalanceCell extends TableCell<DebtItem, DebtItem> {

        private final Label balanceLabel;

        private final Label deltaLabel;

        private final Label statusLabel;

        private final FontIcon fontIcon;

        public BalanceCell() {
            getStyleClass().addAll("debt-cell", "balance-cell");

            this.balanceLabel = new Label();
            this.deltaLabel = new Label();
            this.statusLabel = new Label();
            this.fontIcon = new FontIcon("mdi-menu-up");

            balanceLabel.getStyleClass().add("balance-label");
            statusLabel.getStyleClass().add("status-label");
            deltaLabel.getStyleClass().add("delta-label");

            HBox upperBox = new HBox(fontIcon, balanceLabel, deltaLabel);
            upperBox.getStyleClass().add("upper-box");

            VBox box = new VBox(upperBox, statusLabel);
            box.getStyleClass().add("cell-content");

            setGraphic(box);
        }

        @Override
        protected void updateItem(DebtItem item, boolean empty) {
            super.updateItem(item, empty);

            balanceLabel.setText("");
            statusLabel.setText("");
            deltaLabel.setText("");
            // Set before the empty check. Empty cells and the last row, where getDelta returns
            // 0.0, hide the arrow.
            fontIcon.setVisible(getDelta() != 0.0);

            if (!empty && item != null) {
                // The double is concatenated as it is, so 334.50 shows as £334.5 and 0.0 as £0.0.
                balanceLabel.setText("£" + item.getBalance());

                if (StringUtils.isNotBlank(item.getStatus())) {
                    statusLabel.setText(item.getStatus());
                }

                // With the sample items, row 0 (0.0) above 334.50 gives 334.5, shown as "-
                // £334.5". Row 4 (299.00) above 150.00 gives -149.0, shown as "+ £149.0".
                double delta = getDelta();

                // A negative delta is styled "up" with a "+ £" label showing its absolute value.
                if (delta < 0.0) {
                    // setAll replaces every class, so the base ikonli-font-icon and label classes
                    // must be listed again in each branch.
                    fontIcon.getStyleClass().setAll("ikonli-font-icon", "up");
                    deltaLabel.getStyleClass().setAll("label", "delta-label", "up");
                    deltaLabel.setText("+ £" + Math.abs(getDelta()));
                } else if (delta > 0.0) {
                    fontIcon.getStyleClass().setAll("ikonli-font-icon", "down");
                    deltaLabel.getStyleClass().setAll("label", "delta-label", "down");
                    deltaLabel.setText("- £" + Math.abs(getDelta()));
                } else {
                    // A zero delta drops any up or down class that a reused cell still carries.
                    fontIcon.getStyleClass().setAll("ikonli-font-icon");
                    deltaLabel.getStyleClass().setAll("label", "delta-label");
                }
            }
        }

        /**
         * Returns the next row's balance minus this row's balance. It returns 0.0 for the last
         * row, for a cell with no item and for a cell with no table.
         */
        private double getDelta() {
            int index = getTableRow().getIndex();

            if (getTableView() != null && index < getTableView().getItems().size() - 1) {
                DebtItem item = getItem();

                if (item != null) {
                    DebtItem nextItem = getTableView().getItems().get(index + 1);
                    return nextItem.getBalance() - item.getBalance();
                }
            }

            return 0.0;
        }
    }

    private class ActionCell extends TableCell<DebtItem, DebtItem> {

        private final Label actionLabel;

        private final Text actionUserText;

        private final Text actionUserPrefixText;

        public ActionCell() {
            getStyleClass().addAll("debt-cell", "action-cell");

            this.actionLabel = new Label();
            this.actionUserPrefixText = new Text("by ");
            this.actionUserText = new Text();

            actionLabel.getStyleClass().add("action-label");
            actionUserText.getStyleClass().addAll("action-by-label", "bold");
            actionUserPrefixText.getStyleClass().add("action-by-label");

            TextFlow actionUserTextFlow = new TextFlow(actionUserPrefixText, actionUserText);

            VBox box = new VBox(actionLabel, actionUserTextFlow);
            box.getStyleClass().add("cell-content");

            setGraphic(box);
        }

        @Override
        protected void updateItem(DebtItem item, boolean empty) {
            super.updateItem(item, empty);

            // Cleared first so that reused or empty rows show no action and no "by " prefix, even
            // though the constructor set the prefix.
            actionLabel.setText("");
            actionUserText.setText("");
            actionUserPrefixText.setText("");

            if (!empty && item != null) {
                actionLabel.setText(debtActionUtil.getDisplayName(item.getDebtAction()));

                // A blank or null user shows a dash with the prefix removed, so the line reads "-"
                // and not "by ".
                if (StringUtils.isNotBlank(item.getDebtActionUser())) {
                    actionUserText.setText(item.getDebtActionUser());
                    actionUserPrefixText.setText("by ");
                } else {
                    actionUserText.setText("-");
                    actionUserPrefixText.setText("");
                }
            }
        }
    }
}
