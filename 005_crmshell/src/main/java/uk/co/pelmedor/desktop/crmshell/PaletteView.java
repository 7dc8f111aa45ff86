/*
 * A JavaFX control that holds an observable list of items plus the settings its skin needs to draw
 * them: a cell factory turning each item into a node, an orientation, an editable flag, a per-node
 * edit policy, a drag prefix and a consumer for SwapInfo values. These values carry an element
 * with its old and new index. The control itself only stores this state and hands itself to
 * PaletteViewSkin in createDefaultSkin. Out of the box it is vertical and editable, renders each
 * item as a Label of its toString(), and has an edit policy that accepts every node.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.crmshell.skins.PaletteViewSkin;

/**
 * A palette view which shows a list of items, each one rendered as a node
 * created by the cell factory.
 *
 * @param <T> the item type
 * @param <N> the node type created for each item
 */
public class PaletteView<T, N extends Node> extends Control {

  /**
   * Kept as a plain String rather than a property, so changing it notifies no listener; it starts
   * empty.
   */
  private String dragPrefix = "";

  private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable", true);

  /**
   * Unlike the other properties this one has no bean or name, and it starts with a null consumer
   * until one is set.
   */
  private final ObjectProperty<Consumer<SwapInfo<T>>> swapInfoConsumer = new SimpleObjectProperty<>();

  /**
   * The default policy delegates to allowAll, which answers true for any node.
   */
  private final ObjectProperty<Callback<N, Boolean>> editPolicy = new SimpleObjectProperty<>(this, "editPolicy", node -> allowAll(node));
  private final ObjectProperty<Orientation> orientation = new SimpleObjectProperty<>(this, "orientation", Orientation.VERTICAL);

  /**
   * Backed by a fresh observable array list; getItems returns this property itself, which acts as
   * the list.
   */
  private final ListProperty<T> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());
  /**
   * Has no initial value here; the no-argument constructor installs the Label factory.
   */
  private final ObjectProperty<Callback<T, N>> cellFactory = new SimpleObjectProperty<>(this, "cellFactory");

  /**
   * Creates a new {@link PaletteView} with the given orientation.
   *
   * @param orientation the orientation of the palette view
   */
  public PaletteView(Orientation orientation) {
    // Chaining to the no-argument constructor first installs the style class and default factory,
    // then replaces the VERTICAL default orientation.
    this();
    setOrientation(orientation);
  }

  /**
   * Creates a new {@link PaletteView}.
   */
  @SuppressWarnings("unchecked")
  public PaletteView() {
    getStyleClass().add("palette-view");

    // The cast to N is unchecked and only holds when N is Label or a supertype of it; for any
    // other node type a cell factory must be set by the caller.
    setCellFactory(item -> (N) new Label(item.toString()));
    // The control is skipped by focus traversal.
    setFocusTraversable(false);
  }

  public final BooleanProperty editableProperty() {
    return editable;
  }

  public final boolean isEditable() {
    return editable.get();
  }

  public final void setEditable(boolean editable) {
    this.editable.set(editable);
  }

  @Override
  protected Skin<?> createDefaultSkin() {
    return new PaletteViewSkin<>(this);
  }

  public final ObjectProperty<Consumer<SwapInfo<T>>> swapInfoConsumerProperty() {
    return swapInfoConsumer;
  }

  public final Consumer<SwapInfo<T>> getSwapInfoConsumer() {
    return swapInfoConsumer.get();
  }

  public final void setSwapInfoConsumer(Consumer<SwapInfo<T>> callback) {
    this.swapInfoConsumer.set(callback);
  }

  public final void setDragPrefix(String dragPrefix) {
    this.dragPrefix = dragPrefix;
  }

  public final String getDragPrefix() {
    return dragPrefix;
  }

  public final ObjectProperty<Callback<N, Boolean>> editPolicyProperty() {
    return editPolicy;
  }

  public final void setEditPolicy(Callback<N, Boolean> policy) {
    // Throws NullPointerException for a null policy, so this setter never stores null.
    Objects.requireNonNull(policy);
    this.editPolicy.set(policy);
  }

  public final Callback<N, Boolean> getEditPolicy() {
    return editPolicy.get();
  }

  public final ObjectProperty<Orientation> orientationProperty() {
    return orientation;
  }

  public final Orientation getOrientation() {
    return orientation.get();
  }

  public final void setOrientation(Orientation orientation) {
    this.orientation.set(orientation);
  }

  public final ObservableList<T> getItems() {
    return items;
  }

  public final ObjectProperty<Callback<T, N>> cellFactoryProperty() {
    return cellFactory;
  }

  public final void setCellFactory(Callback<T, N> cellFactory) {
    this.cellFactory.set(cellFactory);
  }

  public final Callback<T, N> getCellFactory() {
    return cellFactory.get();
  }

  /**
   * Returns true regardless of the node, so by default every node passes the edit policy.
   */
  private static Boolean allowAll(Node node) {
    return true;
  }

  /**
   * Immutable value describing one move: the element plus the index it came from and the index it
   * goes to; the indices are stored as given without range checks.
   */
  public static final class SwapInfo<T> {

    private final T element;

    private final int oldIndex;

    private final int newIndex;

    public SwapInfo(T node, int oldIndex, int newIndex) {
      // A null element is rejected with NullPointerException at construction.
      this.element = Objects.requireNonNull(node);
      this.oldIndex = oldIndex;
      this.newIndex = newIndex;
    }

    public T getElement() {
      return element;
    }

    public int getOldIndex() {
      return oldIndex;
    }

    public int getNewIndex() {
      return newIndex;
    }

    @Override
    public String toString() {
      // For element "A" moved from 0 to 2 this yields SwapInfo{element=A, oldIndex=0, newIndex=2}.
      return "SwapInfo{" +
              "element=" + element +
              ", oldIndex=" + oldIndex +
              ", newIndex=" + newIndex +
              '}';
    }
  }
}
