/*
 * A titled pane whose content is a LoadingPane wrapping an ItemFieldContainer. The container's
 * column count, field limit, items, field factory and add, edit and remove handlers are bound one
 * way to this pane's own properties, so callers set them here. The loading status is bound into
 * the LoadingPane. load, success and error move it between LOADING, SUCCESS and ERROR and set or
 * clear the error text at the same time. Defaults are three columns, a field limit of
 * Integer.MAX_VALUE, an empty item list and the INIT loading status.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.shell.controls.LoadingPane;

public class TitledItemFieldContainer<T> extends CrmTitledPane {

    private final CrmTitledPane titledPane = new CrmTitledPane();
    private final ItemFieldContainer<T> itemFieldContainer = new ItemFieldContainer<>();

    public TitledItemFieldContainer() {

        getStyleClass().add("titled-item-field-container");

        // Keyboard focus traversal skips the pane itself.
        setFocusTraversable(false);

        // Once bound, these inner properties cannot be set through getItemFieldContainer(); doing
        // so throws, so change them on this class.
        itemFieldContainer.maxFieldsCountProperty().bind(maxFieldsCountProperty());
        itemFieldContainer.columnsProperty().bind(columnsProperty());
        // Binding a ListProperty makes both properties hold the same ObservableList, so adding to
        // getItems() here changes the container's items too.
        itemFieldContainer.itemsProperty().bind(itemsProperty());
        // The factory starts as null, so the container also has no factory until
        // setItemFieldFactory is called.
        itemFieldContainer.itemFieldFactoryProperty().bind(itemFieldFactoryProperty());
        itemFieldContainer.onAddItemProperty().bind(onAddItemProperty());
        itemFieldContainer.onEditItemProperty().bind(onEditItemProperty());
        itemFieldContainer.onRemoveItemProperty().bind(onRemoveItemProperty());

        // Until a status method is called the LoadingPane gets the INIT status.
        LoadingPane loadingPane = new LoadingPane(itemFieldContainer);
        loadingPane.statusProperty().bind(loadingStatusProperty());
        loadingPane.setSize(LoadingPane.Size.MEDIUM);

        setContent(loadingPane);
    }

    /**
     * Properties bound in the constructor must be changed through this class rather than through
     * the returned container.
     */
    public final ItemFieldContainer<T> getItemFieldContainer() {
        return itemFieldContainer;
    }

    public CrmTitledPane getTitledPane() {
        return titledPane;
    }

    //--------------------------------------------------------------------------------------
    // MAX FIELDS PROPERTY
    //

    private final IntegerProperty maxFieldsCount = new SimpleIntegerProperty(this, "maxFieldsCount",
            Integer.MAX_VALUE);

    public int getMaxFieldsCount() {
        return maxFieldsCount.get();
    }
    public IntegerProperty maxFieldsCountProperty() {
        return maxFieldsCount;
    }
    public void setMaxFieldsCount(int value) {
        maxFieldsCount.set(value);
    }

    //--------------------------------------------------------------------------------------
    // STATUS PROPERTY
    //

    private final ObjectProperty<LoadingPane.LoadingStatus> loadingStatus = new SimpleObjectProperty<>(this,
            "loadingStatus", LoadingPane.LoadingStatus.INIT);

    public LoadingPane.LoadingStatus getLoadingStatus() {
        return loadingStatus.get();
    }

    public ObjectProperty<LoadingPane.LoadingStatus> loadingStatusProperty() {
        return loadingStatus;
    }

    /**
     * Sets loadingStatus; there is no setLoadingStatus, and load, success and error all go through
     * this setter.
     */
    public void setStatus(LoadingPane.LoadingStatus value) {
        loadingStatus.set(value);
    }

    //--------------------------------------------------------------------------------------
    // ERROR PROPERTY
    //

    private final StringProperty error = new SimpleStringProperty(this, "error");

    public String getError() {
        return error.get();
    }

    public StringProperty errorProperty() {
        return error;
    }

    public void setError(String value) {
        error.set(value);
    }

    //--------------------------------------------------------------------------------------
    // Loading
    //

    public final void load() {
        // Also clears the message of any earlier error, so a new load never shows a stale one.
        setStatus(LoadingPane.LoadingStatus.LOADING);
        setError(null);
    }

    /**
     * Clears the error text, just as load does.
     */
    public final void success() {
        setStatus(LoadingPane.LoadingStatus.SUCCESS);
        setError(null);
    }

    /**
     * The message may be null; the status becomes ERROR either way.
     */
    public final void error(String message) {
        setStatus(LoadingPane.LoadingStatus.ERROR);
        setError(message);
    }

    /**
     * Same as error(null): the ERROR status with no message.
     */
    public final void error() {
        error(null);
    }
    //--------------------------------------------------------------------------------------
    // COLUMNS PROPERTY
    //

    private final IntegerProperty columns = new SimpleIntegerProperty(this, "columns", 3);

    /**
     * Defaults to 3 and is forwarded to the container through the constructor's binding.
     */
    public final IntegerProperty columnsProperty() {
        return columns;
    }

    public final int getColumns() {
        return columnsProperty().get();
    }

    public final void setColumns(int columns) {
        columnsProperty().set(columns);
    }

    //--------------------------------------------------------------------------------------
    // ITEMS PROPERTY
    //

    private final ListProperty<T> items = new SimpleListProperty<>(this, "items",
            FXCollections.observableArrayList());

    /**
     * Never null by default: the property starts with an empty list. setItems swaps in a new list,
     * and the container follows through its binding.
     */
    public ObservableList<T> getItems() {
        return items.get();
    }

    public ListProperty<T> itemsProperty() {
        return items;
    }

    public void setItems(ObservableList<T> items) {
        this.items.set(items);
    }

    //--------------------------------------------------------------------------------------
    // ITEM FIELD FACTORY PROPERTY
    //

    private final ObjectProperty<Callback<ItemFieldContainer<T>, ? extends ItemField<T>>> itemFieldFactory = //
            new SimpleObjectProperty<Callback<ItemFieldContainer<T>, ? extends ItemField<T>>>(this, "itemFieldFactory") {
        // set rejects null with NullPointerException, yet the initial value is null, so
        // getItemFieldFactory returns null until a factory is set.
        @Override
        public void set(Callback<ItemFieldContainer<T>, ? extends ItemField<T>> newValue) {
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

    //--------------------------------------------------------------------------------------
    // EVENT HANDLER PROPERTIES
    //

    private final ObjectProperty<Consumer<ItemField<T>>> onAddItem = new SimpleObjectProperty<>();

    /**
     * The three handler properties start as null and have no bean or name, unlike the others; the
     * constructor's bindings pass each one to the container.
     */
    public Consumer<ItemField<T>> getOnAddItem() {
        return onAddItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onAddItemProperty() {
        return onAddItem;
    }

    public void setOnAddItem(Consumer<ItemField<T>> value) {
        onAddItem.set(value);
    }


    private final ObjectProperty<Consumer<ItemField<T>>> onRemoveItem = new SimpleObjectProperty<>();

    public Consumer<ItemField<T>> getOnRemoveItem() {
        return onRemoveItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onRemoveItemProperty() {
        return onRemoveItem;
    }

    public void setOnRemoveItem(Consumer<ItemField<T>> value) {
        onRemoveItem.set(value);
    }

    private final ObjectProperty<Consumer<ItemField<T>>> onEditItem = new SimpleObjectProperty<>();

    public Consumer<ItemField<T>> getOnEditItem() {
        return onEditItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onEditItemProperty() {
        return onEditItem;
    }

    public void setOnEditItem(Consumer<ItemField<T>> value) {
        onEditItem.set(value);
    }
}
