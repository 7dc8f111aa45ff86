/*
 * A paging list view whose cells each wrap an AdvancedItemView produced by a replaceable factory,
 * which by default builds a plain AdvancedItemView. Each view's small flag follows smallItems, and
 * its selected flag follows its cell.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.shell.controls.PagingListView;

public class AdvancedItemPagingListView<T> extends PagingListView<T> implements ItemsListProvider<T> {

  private final BooleanProperty smallItems = new SimpleBooleanProperty(this, "small", false);

  public AdvancedItemPagingListView() {
    getStyleClass().add("advanced-item-paging-list-view");

    setItemViewFactory(view -> new AdvancedItemView<>());
    // Calls the inherited refresh() whenever the factory changes, because cells only pick up the
    // factory at the moment the cell factory below builds them.
    itemViewFactory.addListener((Observable it) -> refresh());

    setCellFactory(view -> {
      // The factory is looked up each time a cell is built, so it must not be null at that point.
      AdvancedItemView<T, ?> itemView = getItemViewFactory().call(this);
      itemView.smallProperty().bind(smallItemsProperty());

      AdvancedItemListCell<T> cell = new AdvancedItemListCell<>(itemView, this);
      itemView.selectedProperty().bind(cell.selectedProperty());

      return cell;
    });
  }

  public final boolean isSmallItems() {
    return smallItems.get();
  }

  public final BooleanProperty smallItemsProperty() {
    return smallItems;
  }

  public final void setSmallItems(boolean smallItems) {
    this.smallItems.set(smallItems);
  }

  private final ObjectProperty<Callback<AdvancedItemPagingListView<T>, AdvancedItemView<T, ?>>> itemViewFactory =
    new SimpleObjectProperty<>(this, "itemViewFactory");

  /**
   * Unlike the other accessors in this class, these factory accessors are not final, so a subclass
   * can override them.
   */
  public Callback<AdvancedItemPagingListView<T>, AdvancedItemView<T, ?>> getItemViewFactory() {
    return itemViewFactory.get();
  }

  public ObjectProperty<Callback<AdvancedItemPagingListView<T>, AdvancedItemView<T, ?>>> itemViewFactoryProperty() {
    return itemViewFactory;
  }

  public void setItemViewFactory(Callback<AdvancedItemPagingListView<T>, AdvancedItemView<T, ?>> itemViewFactory) {
    this.itemViewFactory.set(itemViewFactory);
  }
}
