/*
 * Draws a RecentHistoryView as a row for today's balance above a paging list of recent history
 * entries, with each row drawn by a RecentHistoryPane. A pane watches its RecentHistory property
 * and refills its labels on every change. The value is shown as UK currency with two decimals, and
 * the raw double goes in a tooltip. The list binds to the view's list property and is hidden and
 * unmanaged while that list is empty, so the balance row is then the only thing that takes up
 * space.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import java.text.NumberFormat;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.crm.user.management.service.model.RecentHistory;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;

public class RecentHistorySkin extends SkinBase<RecentHistoryView> {
    public RecentHistorySkin(RecentHistoryView view) {
        super(view);

        // Passing the list property itself as items means the list view follows whichever list the
        // view's property wraps, including one set later through setRecentHistory.
        PagingListView<RecentHistory> listView = new PagingListView<>();
        listView.setCellFactory(lv -> new RecentHistoryListCell());
        listView.setItems(view.recentHistoryProperty());
        listView.setVisibleRowCount(4);

        RecentHistoryPane currentBalancePane = new RecentHistoryPane();

        // Bound rather than copied, so each setTodayBalance call on the view repaints the top row.
        currentBalancePane.recentHistoryProperty().bind(view.todayBalanceProperty());
        currentBalancePane.getStyleClass().add("current-balance");
        listView.visibleProperty().bind(view.recentHistoryProperty().emptyProperty().not());
        // Binding managed as well as visible lets the BorderPane give the list no space while it
        // is empty, instead of leaving a blank area.
        listView.managedProperty().bind(view.recentHistoryProperty().emptyProperty().not());

        BorderPane borderPane = new BorderPane();
        borderPane.setTop(currentBalancePane);
        borderPane.setCenter(listView);

        getChildren().setAll(borderPane);
    }

    /**
     * Each cell creates one pane and reuses it; binding the pane to itemProperty refills the
     * labels whenever the cell is given a different entry, and the pane is hidden for empty cells.
     */
    class RecentHistoryListCell extends ListCell<RecentHistory> {

        public RecentHistoryListCell() {

            RecentHistoryPane pane = new RecentHistoryPane();

            pane.recentHistoryProperty().bind(itemProperty());
            setGraphic(pane);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            pane.visibleProperty().bind(emptyProperty().not());

        }

    }

    class RecentHistoryPane extends GridPane {
        private final Label dateLabel = new Label();
        private final Label titleLabel = new Label();
        private final Label subtitleLabel = new Label();
        private final Label valueLabel = new Label();
        /**
         * Each pane has its own formatter set to two decimals, so 1234.5 is shown as "£1,234.50",
         * while the tooltip shows the unrounded "1234.5".
         */
        private final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.UK);

        public RecentHistoryPane() {
            this.getStyleClass().add("recent-history-pane");
            numberFormat.setMinimumIntegerDigits(1);
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
            dateLabel.getStyleClass().add("date-label");
            titleLabel.getStyleClass().add("title-label");
            subtitleLabel.getStyleClass().add("subtitle-label");
            valueLabel.getStyleClass().add("value-label");
            // A null item clears every label and removes the tooltip, which is what an empty cell
            // or an unset balance shows.
            recentHistory.addListener(it -> {
                RecentHistory item = getRecentHistory();
                if (item != null) {
                    titleLabel.setText(item.getTitle());
                    dateLabel.setText(item.getDate());
                    subtitleLabel.setText(item.getSubtitle());
                    valueLabel.setText(numberFormat.format(item.getValue()));
                    valueLabel.setTooltip(new Tooltip(Double.toString(item.getValue())));
                } else {
                    titleLabel.setText("");
                    dateLabel.setText("");
                    subtitleLabel.setText("");
                    valueLabel.setText("");
                    valueLabel.setTooltip(null);
                }
            });

            // Date, title and subtitle are stacked in column 0; the value spans all three rows of
            // column 1 and is centred vertically.
            add(dateLabel, 0, 0);
            add(titleLabel, 0, 1);
            add(subtitleLabel, 0, 2);
            add(valueLabel, 1, 0);
            GridPane.setRowSpan(valueLabel, 3);
            GridPane.setValignment(valueLabel, VPos.CENTER);
            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            // Only column 0 grows, so the value column stays at its preferred width at the right
            // edge.
            col1.setHgrow(Priority.ALWAYS);
            getColumnConstraints().setAll(col1, col2);
        }

        private final ObjectProperty<RecentHistory> recentHistory = new SimpleObjectProperty<>(this, "recentHistory");

        public RecentHistory getRecentHistory() {
            return recentHistory.get();
        }

        public ObjectProperty<RecentHistory> recentHistoryProperty() {
            return recentHistory;
        }

    }
}
