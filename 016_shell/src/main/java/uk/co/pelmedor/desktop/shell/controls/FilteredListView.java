/*
 * Combines a search text field above a list view into one vertical control, exposing JavaFX
 * properties that the constructor wires into the inner list. Items pass through a SortedList and
 * then a FilteredList, whose predicate is bound to filterPredicate, before the list view sees
 * them. The cell factory and selection mode are bound one way into the inner list. The single
 * selected item is kept in step both ways by a pair of listeners, and the selected items are
 * mirrored by a content binding. filterText is bound both ways to the field's text.
 */
package uk.co.pelmedor.desktop.shell.controls;

import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.controlsfx.control.textfield.CustomTextField;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class FilteredListView<T> extends VBox {
    private final StringProperty filterText = new SimpleStringProperty(this, "filterText");
    private final ObservableList<T> selectedItems = FXCollections.observableArrayList();
    private final ObjectProperty<T> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");
    /**
     * Defaults to SINGLE; the constructor binds the inner selection model's mode to this property,
     * so setting the mode on that model directly would throw while the binding holds.
     */
    private final ObjectProperty<SelectionMode> selectionMode =
            new SimpleObjectProperty<>(this, "selectionMode", SelectionMode.SINGLE);
    /**
     * The default factory yields ListCell instances, which show each item's toString().
     */
    private final ObjectProperty<Callback<ListView<T>, ListCell<T>>> cellFactory =
            new SimpleObjectProperty<>(this, "cellFactory", listView -> new ListCell<>() {
                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused as the list scrolls, so an empty or null slot must clear
                    // its text or it would keep showing the previous item's string.
                    setText(empty || item == null ? null : item.toString());
                }
            });
    /**
     * The default predicate accepts every item, so all items show until a caller sets another.
     */
    private final ObjectProperty<Predicate<T>> filterPredicate =
            new SimpleObjectProperty<>(this, "filterPredicate", t -> true);
    /**
     * Starts with its own empty list; the SortedList wraps this property rather than its current
     * value, so a list passed to setItems later reaches the view without rewiring.
     */
    private final ListProperty<T> items =
            new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public FilteredListView() {
        getStyleClass().add("filtered-list-view");

        CustomTextField textField = new CustomTextField();
        textField.setLeft(new FontIcon(CrmIcon.SEARCH));
        textField.setRight(new FontIcon(CrmIcon.CLOSE));
        // Bound both ways, so typing updates filterText and setFilterText updates the field.
        textField.textProperty().bindBidirectional(filterText);

        PrettyListView<T> listView = new PrettyListView<>();
        listView.cellFactoryProperty().bind(cellFactoryProperty());
        listView.getSelectionModel().selectionModeProperty().bind(selectionModeProperty());
        // Keeps selectedItems a copy of the inner selection; changes made to it directly are
        // replaced at the next selection change.
        Bindings.bindContent(selectedItems, listView.getSelectionModel().getSelectedItems());
        // Pushes a selection set through the property into the list. The two listeners call each
        // other, but the round trip stops because setting a property to the value it already holds
        // fires no invalidation.
        selectedItemProperty()
                .addListener((InvalidationListener) it -> listView.getSelectionModel().select(getSelectedItem()));
        listView.getSelectionModel().selectedItemProperty()
                .addListener(it -> setSelectedItem(listView.getSelectionModel().getSelectedItem()));

        // Lets the list take all the vertical space left after the text field.
        VBox.setVgrow(listView, Priority.ALWAYS);
        setFillWidth(true);

        // The filter sits on top of the sorted view, so the predicate is applied to items in
        // sorted order and the list view sees only the accepted ones.
        SortedList<T> sortedList = new SortedList<>(items);
        FilteredList<T> filteredList = new FilteredList<>(sortedList);
        filteredList.predicateProperty().bind(filterPredicateProperty());

        listView.setItems(filteredList);

        getChildren().setAll(textField, listView);
    }

    public final String getFilterText() {
        return filterText.get();
    }

    public final StringProperty filterTextProperty() {
        return filterText;
    }

    public final void setFilterText(String filterText) {
        this.filterText.set(filterText);
    }

    public final ObservableList<T> getSelectedItems() {
        return selectedItems;
    }

    public final T getSelectedItem() {
        return selectedItem.get();
    }

    public final ObjectProperty<T> selectedItemProperty() {
        return selectedItem;
    }

    public final void setSelectedItem(T selectedItem) {
        this.selectedItem.set(selectedItem);
    }

    public final SelectionMode getSelectionMode() {
        return selectionMode.get();
    }

    public final ObjectProperty<SelectionMode> selectionModeProperty() {
        return selectionMode;
    }

    public final void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode.set(selectionMode);
    }

    public Callback<ListView<T>, ListCell<T>> getCellFactory() {
        return cellFactory.get();
    }

    public ObjectProperty<Callback<ListView<T>, ListCell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    public void setCellFactory(Callback<ListView<T>, ListCell<T>> cellFactory) {
        this.cellFactory.set(cellFactory);
    }

    public final Predicate<T> getFilterPredicate() {
        return filterPredicate.get();
    }

    public final ObjectProperty<Predicate<T>> filterPredicateProperty() {
        return filterPredicate;
    }

    public final void setFilterPredicate(Predicate<T> filterPredicate) {
        this.filterPredicate.set(filterPredicate);
    }

    public final ObservableList<T> getItems() {
        return items.get();
    }

    public final ListProperty<T> itemsProperty() {
        return items;
    }

    public final void setItems(ObservableList<T> items) {
        this.items.set(items);
    }
}
