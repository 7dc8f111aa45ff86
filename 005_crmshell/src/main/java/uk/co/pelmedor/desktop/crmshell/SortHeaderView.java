/*
 * A skinned control holding the header columns and a read-only sort state. switchSort is the only
 * way to change that state from outside. Each call builds a new immutable SortCriteria, so
 * listeners on sortCriteriaProperty see every switch.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.SortHeaderViewSkin;

public class SortHeaderView extends Control {

    public SortHeaderView() {
        getStyleClass().add("sort-header-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new SortHeaderViewSkin(this);
    }

    /**
     * The skin is expected to render this list; callers fill it directly.
     */
    private final ObservableList<SortColumn> columns = FXCollections.observableArrayList();

    public final ObservableList<SortColumn> getColumns() {
        return columns;
    }

    /**
     * The initial state is "unsorted": direction NONE with no column.
     */
    private final ReadOnlyObjectWrapper<SortCriteria> sortCriteria = new ReadOnlyObjectWrapper<>(this, "sortCriteria", new SortCriteria(SortDirection.NONE, null));

    public final ReadOnlyObjectProperty<SortCriteria> sortCriteriaProperty() {
        return sortCriteria.getReadOnlyProperty();
    }

    public final SortCriteria getSortCriteria() {
        return sortCriteria.get();
    }

    private void setSortCriteria(SortCriteria sortedColumn) {
        this.sortCriteria.set(sortedColumn);
    }

    /**
     * Clicking the same column (compared by identity) cycles ASCENDING, then DESCENDING, then
     * NONE. NONE clears the column, so the next click on that column counts as a new column and
     * starts at ASCENDING again. Clicking a different column always starts at ASCENDING. For
     * example, clicks on A, A, A, B give "ASCENDING [A]", "DESCENDING [A]", "NONE", "ASCENDING
     * [B]".
     */
    public final void switchSort(SortColumn column) {
        SortDirection newDirection;
        SortColumn newColumn;
        if (getSortCriteria().sortedColumn == column) {
            switch (getSortCriteria().sortDirection) {
                case ASCENDING ->
                    newDirection = SortDirection.DESCENDING;
                case DESCENDING ->
                    newDirection = SortDirection.NONE;
                default ->
                    newDirection = SortDirection.ASCENDING;
            }
            newColumn = (newDirection == SortDirection.NONE) ? null : column;
        } else {
            newDirection = SortDirection.ASCENDING;
            newColumn = column;
        }
        setSortCriteria(new SortCriteria(newDirection, newColumn));
    }

    public enum SortDirection {
        ASCENDING,
        DESCENDING,
        NONE,
    }

    /**
     * This is immutable. The private constructor means only the enclosing control can create
     * instances, and the direction is never null, while the column is null whenever nothing is
     * sorted.
     */
    public static class SortCriteria {
        private final SortDirection sortDirection;
        private final SortColumn sortedColumn;

        private SortCriteria(SortDirection sortDirection, SortColumn sortedColumn) {
            this.sortDirection = Objects.requireNonNull(sortDirection);
            this.sortedColumn = sortedColumn;
        }

        public SortColumn getSortedColumn() {
            return sortedColumn;
        }

        public SortDirection getSortDirection() {
            return sortDirection;
        }

        @Override
        public String toString() {
            if (sortedColumn != null) {
                return sortDirection + " [" + sortedColumn.getName() + "]";
            } else {
                return sortDirection.toString();
            }
        }
    }

}
