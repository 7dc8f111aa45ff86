/*
 * Reapplies the vertical scroll bar padding after every layout pass, and can size each visible
 * leaf column to its widest text.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;

/**
 * Table view with the application's slim look; its vertical scroll bar can be given padding.
 */
public class PrettyTableView<T> extends TableView<T> {

    /**
     * Extra width added to each measured text width.
     */
    private static final double CELL_PADDING = 20;

    public PrettyTableView() {
        getStyleClass().add("pretty-table-view");
        verticalScrollBarPadding.addListener(it -> requestLayout());
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        lookupAll(".scroll-bar").stream()
                .filter(node -> node instanceof ScrollBar bar && bar.getOrientation() == Orientation.VERTICAL)
                .forEach(bar -> ((ScrollBar) bar).setPadding(getVerticalScrollBarPadding()));
    }

    /**
     * Gives every leaf column the width of its widest text, header included.
     */
    public void autoResizeAllColumns() {
        for (TableColumn<T, ?> column : getVisibleLeafColumns()) {
            // Measured with fresh unstyled Text nodes, so the width follows the default font
            // rather than the table's CSS.
            double width = new Text(column.getText()).getLayoutBounds().getWidth();
            for (T item : getItems()) {
                // Values come through the column's cell value factory; nulls are skipped and the
                // rest are measured by toString. Every item is visited, so the cost grows with
                // rows times columns.
                Object value = column.getCellData(item);
                if (value != null) {
                    width = Math.max(width, new Text(value.toString()).getLayoutBounds().getWidth());
                }
            }
            // E.g. a header 40 wide and a widest value 85 wide give a preferred width of 105.
            column.setPrefWidth(width + CELL_PADDING);
        }
    }

    private final ObjectProperty<Insets> verticalScrollBarPadding = new SimpleObjectProperty<>(this, "verticalScrollBarPadding", Insets.EMPTY);

    public final Insets getVerticalScrollBarPadding() {
        return verticalScrollBarPadding.get();
    }

    public final void setVerticalScrollBarPadding(Insets padding) {
        verticalScrollBarPadding.set(padding);
    }
}
