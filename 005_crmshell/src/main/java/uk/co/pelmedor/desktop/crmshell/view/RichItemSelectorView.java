/*
 * A paging list whose cells each show a RichItemView for one item: a name and icon from supplier
 * callbacks, an optional custom node, and one button per entry in the actions list. The view holds
 * the suppliers, the actions list and the delete, copy and edit consumers. Each cell's
 * RichItemView reads them from here when its item changes. A selectedItem property mirrors the
 * list's selection in both directions, and changing a supplier or the actions list calls
 * refresh().
 */
package uk.co.pelmedor.desktop.crmshell.view;

import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.shell.controls.PagingListView;

public class RichItemSelectorView<T> extends PagingListView<T> {
    /**
     * Each constant maps to one action button in RichItemView. The order of getActions() is the
     * order of the buttons.
     */
    public enum Action {
        COPY,EDIT,DELETE
    }

    private final ObjectProperty<T> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");

    private final ObservableList<Action> actions = FXCollections.observableArrayList();

    /**
     * The three consumers are plain fields, so changing them triggers no refresh. The buttons look
     * them up at click time, so a consumer set after the cells are built is still used.
     */
    private Consumer<T> onDelete;

    private Consumer<T> onCopy;

    private Consumer<T> onEdit;

    private final ObjectProperty<Callback<T, Node>> customNodeSupplier = new SimpleObjectProperty<>(this, "customNodeSupplier");

    /**
     * Defaults: every item is titled Untitled and gets no icon, and a null customNodeSupplier adds
     * no custom node.
     */
    private final ObjectProperty<Callback<T, String>> textSupplier = new SimpleObjectProperty<>(this, "textSupplier", (T t) -> "Untitled");

    private final ObjectProperty<Callback<T, Node>> iconSupplier = new SimpleObjectProperty<>(this, "iconSupplier", (Callback<T, Node>) t -> null);

    public RichItemSelectorView() {
        getStyleClass().add("rich-item-selector-view");

        // Selection is synced both ways. The round trip stops because setting an object property
        // to the reference it already holds fires no event.
        selectedItemProperty().addListener(it -> getSelectionModel().select(getSelectedItem()));

        getSelectionModel().selectedItemProperty().addListener(it -> {
            setSelectedItem(getSelectionModel().getSelectedItem());
        });

        // RichItemView applies suppliers and actions only when its item changes, so refresh() is
        // called for each supplier or action change.
        final InvalidationListener refreshListener = it -> refresh();

        textSupplierProperty().addListener(refreshListener);
        iconSupplierProperty().addListener(refreshListener);
        customNodeSupplierProperty().addListener(refreshListener);
        getActions().addListener(refreshListener);

        // Each cell owns one RichItemView for its whole life and reuses it as the cell is given
        // other items.
        setCellFactory(listView -> new ListCell<>() {
            private final RichItemView<T> itemView = new RichItemView<>(RichItemSelectorView.this);

            {
                // A preferred width of 0 keeps the item view's content from driving the cell's
                // preferred width.
                itemView.setPrefWidth(0);
                setGraphic(itemView);
                // Only the graphic is shown; the cell's own text is not used.
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                // Empty cells hide the item view. Without this it would still show the last item
                // it displayed, because RichItemView ignores a null item.
                itemView.visibleProperty().bind(emptyProperty().not());
                itemView.itemProperty().bind(itemProperty());
                itemView.selectedProperty().bind(selectedProperty());
            }
        });
    }

    public final T getSelectedItem() {
        return selectedItem.get();
    }

    public final ObjectProperty<T> selectedItemProperty() {
        return selectedItem;
    }

    public final void setSelectedItem(final T selectedItem) {
        this.selectedItem.set(selectedItem);
    }

    public final ObservableList<Action> getActions() {
        return actions;
    }

    public Consumer<T> getOnDelete() {
        return onDelete;
    }

    public void setOnDelete(final Consumer<T> onDelete) {
        this.onDelete = onDelete;
    }

    public Consumer<T> getOnCopy() {
        return onCopy;
    }

    public void setOnCopy(final Consumer<T> onCopy) {
        this.onCopy = onCopy;
    }

    public Consumer<T> getOnEdit() {
        return onEdit;
    }

    public void setOnEdit(final Consumer<T> onEdit) {
        this.onEdit = onEdit;
    }

    public Callback<T, Node> getCustomNodeSupplier() {
        return customNodeSupplier.get();
    }

    public ObjectProperty<Callback<T, Node>> customNodeSupplierProperty() {
        return customNodeSupplier;
    }

    public void setCustomNodeSupplier(final Callback<T, Node> customNodeSupplier) {
        this.customNodeSupplier.set(customNodeSupplier);
    }

    public Callback<T, String> getTextSupplier() {
        return textSupplier.get();
    }

    public ObjectProperty<Callback<T, String>> textSupplierProperty() {
        return textSupplier;
    }

    public void setTextSupplier(final Callback<T, String> textSupplier) {
        this.textSupplier.set(textSupplier);
    }

    public Callback<T, Node> getIconSupplier() {
        return iconSupplier.get();
    }

    public ObjectProperty<Callback<T, Node>> iconSupplierProperty() {
        return iconSupplier;
    }

    public void setIconSupplier(final Callback<T, Node> iconSupplier) {
        this.iconSupplier.set(iconSupplier);
    }

}
