/*
 * Pages a full item list by copying one slice of it into an inner ListView, with GemsFX paging
 * controls underneath. The inner list only ever holds the current page, so selection, cell indexes
 * and refresh all act on that page. The paging controls take page size and item count by binding
 * and report the page. One listener recomputes the slice whenever the items, the page size or the
 * page changes.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.PagingControls;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * List that shows its items one page at a time (visible row count items per page) with paging
 * controls below it.
 */
public class PagingListView<T> extends VBox {

    private final ListView<T> listView = new ListView<>();
    private final PagingControls pagingControls = new PagingControls();

    public PagingListView() {
        getStyleClass().add("paging-list-view");
        VBox.setVgrow(listView, Priority.ALWAYS);

        pagingControls.pageSizeProperty().bind(visibleRowCount);
        pagingControls.totalItemCountProperty().bind(items.sizeProperty());
        // Hidden and removed from layout when everything fits on one page, so 10 items with 10
        // rows show no controls.
        pagingControls.visibleProperty().bind(pagingControls.pageCountProperty().greaterThan(1));
        pagingControls.managedProperty().bind(pagingControls.visibleProperty());

        InvalidationListener updatePage = it -> {
            // Both bounds are clamped to the item count: with 23 items, 10 rows and page 2, from
            // is 20 and to is 23; a page past the end gives from = to = size and an empty page.
            int from = Math.min(pagingControls.getPage() * getVisibleRowCount(), getItems().size());
            int to = Math.min(from + getVisibleRowCount(), getItems().size());
            // setAll copies the elements of the subList view, so later edits to the items reach
            // the page only through this listener.
            listView.getItems().setAll(getItems().subList(from, to));
        };
        items.addListener(updatePage);
        visibleRowCount.addListener(updatePage);
        pagingControls.pageProperty().addListener(updatePage);

        getChildren().setAll(listView, pagingControls);
    }

    public final MultipleSelectionModel<T> getSelectionModel() {
        return listView.getSelectionModel();
    }

    public final void setCellFactory(Callback<ListView<T>, ListCell<T>> cellFactory) {
        listView.setCellFactory(cellFactory);
    }

    public final void setPage(int page) {
        pagingControls.setPage(page);
    }

    public final void refresh() {
        listView.refresh();
    }

    /** Shows the page that holds the item and scrolls to it there. */
    public final void scrollTo(T item) {
        int index = getItems().indexOf(item);
        if (index >= 0) {
            // Integer division gives the zero-based page, e.g. index 23 with 10 rows is page 2;
            // setting it refills the inner list before the scroll, so the item is there to scroll
            // to.
            pagingControls.setPage(index / getVisibleRowCount());
            listView.scrollTo(item);
        }
    }

    public final void setPlaceholder(Node placeholder) {
        listView.setPlaceholder(placeholder);
    }

    private final ListProperty<T> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public final ListProperty<T> itemsProperty() {
        return items;
    }

    public final ObservableList<T> getItems() {
        return items.get();
    }

    public final void setItems(ObservableList<T> items) {
        this.items.set(items);
    }

    private final IntegerProperty visibleRowCount = new SimpleIntegerProperty(this, "visibleRowCount", 10);

    public final int getVisibleRowCount() {
        return visibleRowCount.get();
    }

    public final void setVisibleRowCount(int count) {
        visibleRowCount.set(count);
    }
}
