/*
 * A list cell that shows a single AdvancedItemView as its only graphic and hands each non-empty
 * item to that view. The view is visible only while the cell holds an item and is expanded while
 * the cell is selected.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;

public class AdvancedItemListCell<T> extends ListCell<T> {

  private final AdvancedItemView<T, ?> itemView;

  public AdvancedItemListCell(AdvancedItemView<T, ?> itemView, ItemsListProvider<T> itemsListProvider) {
    this.itemView = Objects.requireNonNull(itemView);

    getStyleClass().add("advanced-item-list-cell");
    setPrefWidth(0);
    setMinHeight(Double.NEGATIVE_INFINITY);
    setGraphic(itemView);
    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

    itemView.setItemsListProvider(itemsListProvider);
    itemView.visibleProperty().bind(itemProperty().isNotNull());
    itemView.expandedProperty().bind(selectedProperty());
  }

  public AdvancedItemListCell(AdvancedItemView<T, ?> itemView) {
    this(itemView, null);
  }

  @Override
  protected void updateItem(T item, boolean empty) {
    super.updateItem(item, empty);
    // Empty cells leave the last item in the view; the visible binding is what hides it.
    if (!empty && item != null) {
      itemView.setItem(item);
    }
  }
}
