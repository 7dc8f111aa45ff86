/*
 * A combo box whose popup cells and button cell each wrap an AdvancedItemView made by the item
 * view factory, which by default builds a plain AdvancedItemView. Each view's small flag follows
 * smallItems, and views in the popup also follow the selected state of their cell.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.util.Callback;

public class AdvancedItemComboBox<T> extends ComboBox<T> implements ItemsListProvider<T> {

  private final BooleanProperty smallItems = new SimpleBooleanProperty(this, "small");

  public AdvancedItemComboBox() {
    getStyleClass().add("advanced-item-combo-box");

    setItemViewFactory(view -> new AdvancedItemView<>());

    // The binding builds a fresh view and cell whenever the value, the factory or smallItems
    // changes, so a factory set after construction also reaches the button cell.
    buttonCellProperty().bind(Bindings.createObjectBinding(() -> {
      AdvancedItemView<T, ?> itemView = getItemViewFactory().call(this);
      itemView.smallProperty().bind(smallItemsProperty());
      return new AdvancedItemListCell<>(itemView, this);
    }, valueProperty(), itemViewFactoryProperty(), smallItemsProperty()));


    // The factory is read when each popup cell is created; cells that already exist keep the view
    // they were built with.
    setCellFactory(view -> {
      AdvancedItemView<T, ?> itemView = getItemViewFactory().call(this);
      itemView.smallProperty().bind(smallItemsProperty());

      AdvancedItemListCell<T> cell = new AdvancedItemListCell<>(itemView, this);
      // Tying the view to the selected state of its cell lets the view style itself as selected.
      itemView.selectedProperty().bind(cell.selectedProperty());

      return cell;
    });
  }

  public boolean isSmallItems() {
    return smallItems.get();
  }

  public BooleanProperty smallItemsProperty() {
    return smallItems;
  }

  public void setSmallItems(boolean smallItems) {
    this.smallItems.set(smallItems);
  }


  /**
   * This must be non-null whenever cells are built; the constructor installs a default before any
   * cell exists.
   */
  private final ObjectProperty<Callback<AdvancedItemComboBox<T>, AdvancedItemView<T, ?>>> itemViewFactory =
    new SimpleObjectProperty<>(this, "itemViewFactory");

  public final Callback<AdvancedItemComboBox<T>, AdvancedItemView<T, ?>> getItemViewFactory() {
    return itemViewFactory.get();
  }

  public final ObjectProperty<Callback<AdvancedItemComboBox<T>, AdvancedItemView<T, ?>>> itemViewFactoryProperty() {
    return itemViewFactory;
  }

  public final void setItemViewFactory(Callback<AdvancedItemComboBox<T>, AdvancedItemView<T, ?>> itemViewFactory) {
    this.itemViewFactory.set(itemViewFactory);
  }
}
