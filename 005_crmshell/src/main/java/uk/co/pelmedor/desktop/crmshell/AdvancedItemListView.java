/*
 * A list view whose cells each wrap an AdvancedItemView produced by a replaceable factory, which
 * by default builds a plain AdvancedItemView. Each view's small flag follows smallItems, and its
 * selected flag follows its cell.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class AdvancedItemListView<T> extends ListView<T> implements ItemsListProvider<T> {

  private final BooleanProperty smallItems = new SimpleBooleanProperty(this, "small", false);

  public AdvancedItemListView() {
    getStyleClass().add("advanced-item-list-view");

    setItemViewFactory(view -> new AdvancedItemView<>());
    // ListView.refresh() makes the list recreate its cells, so existing rows pick up a new factory
    // instead of keeping their old views.
    itemViewFactory.addListener((Observable it) -> refresh());

    setCellFactory(view -> {
      // The factory is looked up at the time each cell is built, which is why the refresh above is
      // needed.
      AdvancedItemView<T, ?> itemView = getItemViewFactory().call(this);
      itemView.smallProperty().bind(smallItemsProperty());

      AdvancedItemListCell<T> cell = new AdvancedItemListCell<>(itemView, this);
      itemView.selectedProperty().bind(cell.selectedProperty());

      return cell;
    });

    // NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE sentinel, so the list's minimum height follows
    // its preferred height.
    setMinHeight(Double.NEGATIVE_INFINITY);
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

  private final ObjectProperty<Callback<AdvancedItemListView<T>, AdvancedItemView<T, ?>>> itemViewFactory =
    new SimpleObjectProperty<>(this, "itemViewFactory");

  public final Callback<AdvancedItemListView<T>, AdvancedItemView<T, ?>> getItemViewFactory() {
    return itemViewFactory.get();
  }

  public final ObjectProperty<Callback<AdvancedItemListView<T>, AdvancedItemView<T, ?>>>
  itemViewFactoryProperty() {
    return itemViewFactory;
  }

  public final void setItemViewFactory(
    Callback<AdvancedItemListView<T>,
      AdvancedItemView<T, ?>> itemViewFactory) {
    this.itemViewFactory.set(itemViewFactory);
  }
}
