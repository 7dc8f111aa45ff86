/*
 * Grid of ItemField tiles in a set number of equal-width columns that shows the items list and
 * offers empty tiles for adding more. build tears down and recreates every tile whenever the
 * column count, the items list or its contents, or the tile factory change; each tile joins one
 * shared ToggleGroup and has its add, edit and remove callbacks bound to the container's own. When
 * every tile is filled and the field limit allows, another row of empty tiles is appended, and
 * tiles that become filled later trigger the same check.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Callback;

public class ItemFieldContainer<T> extends GridPane {

    public final static int DEFAULT_COLUMNS = 3;

    /**
     * Tiles currently in the grid, in row-major order; checkFilledItems reads it to decide whether
     * to add a row.
     */
    private final List<ItemField<T>> itemFields = new ArrayList<>();

    /**
     * Held in a field so the weak wrapper's target lives as long as the container, while tiles
     * hold only a weak reference back to it.
     */
    private final InvalidationListener itemFilledListener = obs -> checkFilledItems();
    private final WeakInvalidationListener weakItemFilledListener = new WeakInvalidationListener(itemFilledListener);

    private final ToggleGroup toggleGroup = new ToggleGroup();

    public ItemFieldContainer() {
        getStyleClass().add("item-field-container");
        setHgap(10);
        setVgap(10);
        setMinHeight(Region.USE_PREF_SIZE);

        InvalidationListener updateListener = obs -> build();
        columnsProperty().addListener(updateListener);
        itemsProperty().addListener(updateListener);
        itemFieldFactoryProperty().addListener(updateListener);

        build();
    }

    private void build() {
        final int columns = getColumns();
        getChildren().clear();
        updateContainerConstraints(columns);
        // Detaches the old tiles so their later filled changes no longer add rows to this
        // container.
        itemFields.forEach(i -> i.filledProperty().removeListener(weakItemFilledListener));
        itemFields.clear();
        // Clearing the toggles drops the old tiles from the shared group before new ones are
        // added.
        toggleGroup.getToggles().clear();
        ObservableList<T> items = getItems();
        populateContainerWithItems(items, columns);
        checkFilledItems();
    }

    private void populateContainerWithItems(ObservableList<T> items, int columns) {
       Optional.ofNullable(items).ifPresentOrElse(
                list -> {
                    if (list.isEmpty()) {
                        addRow(Collections.emptyList(), 0);
                    } else {
                        // Rounds up: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, holding 3, 3
                        // and 1 items.
                        final int rows = (list.size() + columns - 1) / columns;

                        IntStream.range(0, rows).forEach(i -> {
                            int start = i * columns;
                            int end = Math.min((i + 1) * columns, list.size());
                            final List<T> row = list.subList(start, end);
                            if (row.isEmpty()) {
                                addRow(Collections.emptyList(), 0);
                            } else {
                                // Rows get indices 0, 1, 2 and so on; the last row's unused
                                // columns become empty tiles in addRow.
                                addRow(row, i);
                            }
                        });
                    }
                },
                () -> addRow(Collections.emptyList(), 0)
        );
    }

    private void updateContainerConstraints(int targetColumnCount) {
        int currentColumnCount = getColumnConstraints().size();
        // Skipping an unchanged count avoids replacing the constraints on every rebuild.
        if (currentColumnCount == targetColumnCount) {
            return;
        }

        ColumnConstraints columnConstraints = new ColumnConstraints();
        columnConstraints.setHgrow(Priority.ALWAYS);
        // With 3 columns each gets 100 / 3, about 33.3 percent of the width; one shared instance
        // is used for every column.
        columnConstraints.setPercentWidth(100.0 / targetColumnCount);

        getColumnConstraints().setAll(Collections.nCopies(targetColumnCount, columnConstraints));
    }

    private void checkFilledItems() {
        if (!itemFields.isEmpty()) {
            boolean allFilled = true;
            for (ItemField<T> itemField : itemFields) {
                if (!itemField.isFilled()) {
                    allFilled = false;
                    break;
                }
            }

            // Example: 6 items in 3 columns fill two rows, so an empty third row is added at
            // getRowCount(), which is 2. The limit is checked before adding, and a row adds a full
            // set of columns, so with a limit of 5 and 3 filled tiles a row is still added, giving
            // 6.
            if (allFilled && itemFields.size() < getMaxFieldsCount()) {
                addRow(Collections.emptyList(), getRowCount());
            }
        }
    }

    private void addRow(List<T> items, Integer rowIndex) {
        final Callback<ItemFieldContainer<T>, ? extends ItemField<T>> itemFieldFactory = getItemFieldFactory();
        // The factory starts out null, so no tiles are created until one is set; setting it runs
        // build again through its listener.
        if (itemFieldFactory == null) {
            return;
        }
        for (int i = 0; i < getColumns(); i++) {
            ItemField<T> itemField = itemFieldFactory.call(this);
            // Adding to the group's toggles also sets the tile's group, so selecting one tile
            // deselects the others.
            toggleGroup.getToggles().add(itemField);
            // Bound rather than copied, so later changes to the container's callbacks reach
            // existing tiles.
            itemField.onAddItemProperty().bind(onAddItemProperty());
            itemField.onEditItemProperty().bind(onEditItemProperty());
            itemField.onRemoveItemProperty().bind(onRemoveItemProperty());
            if (items.size() > i) {
                itemField.setItem(items.get(i));
            }

            itemField.filledProperty().addListener(weakItemFilledListener);

            itemField.setMaxHeight(Double.MAX_VALUE);

            itemFields.add(itemField);

            add(itemField, i, rowIndex);
        }
    }

    /**
     * Defaults to no practical limit.
     */
    private final IntegerProperty maxFieldsCount = new SimpleIntegerProperty(this, "maxFieldsCount", Integer.MAX_VALUE);

    public int getMaxFieldsCount() {
        return maxFieldsCount.get();
    }

    public IntegerProperty maxFieldsCountProperty() {
        return maxFieldsCount;
    }

    public void setMaxFieldsCount(int maxFieldsCount) {
        this.maxFieldsCount.set(maxFieldsCount);
    }

    private final ListProperty<T> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public ObservableList<T> getItems() {
        return items.get();
    }

    public ListProperty<T> itemsProperty() {
        return items;
    }

    public void setItems(ObservableList<T> items) {
        this.items.set(items);
    }

    private final ObjectProperty<Callback<ItemFieldContainer<T>, ? extends ItemField<T>>> itemFieldFactory = new SimpleObjectProperty<>(this, "itemFieldFactory") {
        @Override
        public void set(Callback<ItemFieldContainer<T>, ? extends ItemField<T>> newValue) {
            // Rejects null, so the factory can be replaced but not cleared.
            super.set(Objects.requireNonNull(newValue));
        }
    };

    public final ObjectProperty<Callback<ItemFieldContainer<T>, ? extends ItemField<T>>> itemFieldFactoryProperty() {
        return itemFieldFactory;
    }

    public final Callback<ItemFieldContainer<T>, ? extends ItemField<T>> getItemFieldFactory() {
        return itemFieldFactoryProperty().get();
    }

    public final void setItemFieldFactory(Callback<ItemFieldContainer<T>, ? extends ItemField<T>> itemFieldFactory) {
        itemFieldFactoryProperty().set(itemFieldFactory);
    }

    /**
     * Number of tiles per row; each change rebuilds the grid.
     */
    private final IntegerProperty columns = new SimpleIntegerProperty(this, "columns", DEFAULT_COLUMNS);

    public final IntegerProperty columnsProperty() {
        return columns;
    }

    public final int getColumns() {
        return columnsProperty().get();
    }

    public final void setColumns(int columns) {
        columnsProperty().set(columns);
    }

    private final ObjectProperty<Consumer<ItemField<T>>> onAddItem = new SimpleObjectProperty<>();

    public Consumer<ItemField<T>> getOnAddItem() {
        return onAddItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onAddItemProperty() {
        return onAddItem;
    }

    public void setOnAddItem(Consumer<ItemField<T>> onAddItem) {
        this.onAddItem.set(onAddItem);
    }

    private final ObjectProperty<Consumer<ItemField<T>>> onRemoveItem = new SimpleObjectProperty<>();

    public Consumer<ItemField<T>> getOnRemoveItem() {
        return onRemoveItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onRemoveItemProperty() {
        return onRemoveItem;
    }

    public void setOnRemoveItem(Consumer<ItemField<T>> onRemoveItem) {
        this.onRemoveItem.set(onRemoveItem);
    }

    private final ObjectProperty<Consumer<ItemField<T>>> onEditItem = new SimpleObjectProperty<>();

    public Consumer<ItemField<T>> getOnEditItem() {
        return onEditItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onEditItemProperty() {
        return onEditItem;
    }

    public void setOnEditItem(Consumer<ItemField<T>> onEditItem) {
        this.onEditItem.set(onEditItem);
    }

}
