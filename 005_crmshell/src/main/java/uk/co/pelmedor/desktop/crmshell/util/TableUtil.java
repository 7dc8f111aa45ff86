/*
 * Installs a row factory on a TableView that reports a double-click as the list of currently
 * selected items.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;

import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

public class TableUtil {

    public static <T> void installRowDoubleClickCallback(final TableView<T> tableView, final Consumer<List<T>> consumer) {
        tableView.setRowFactory(table -> {
            final TableRow<T> row = new TableRow();
            if (consumer != null) {
                row.setOnMouseClicked(event -> {
                    if (event.getClickCount() == 2) {
                        // The selection is copied into a new list, so the consumer gets a snapshot
                        // rather than the live selection. With a null consumer, rows get no click
                        // handler.
                        consumer.accept(Lists.newArrayList(tableView.getSelectionModel().getSelectedItems()));
                    }
                });
            }
            return row;
        });
    }
}
