/*
 * Base tile that shows one optional item and acts as a JavaFX Toggle so it can join a ToggleGroup.
 * Its item property drives a read-only filled flag, and each invalidation of that flag rebuilds
 * the tile's single child from createEmptyContent or createFilledContent, supplied by subclasses.
 * Mouse presses select the tile; a clean single primary click calls the edit callback when filled
 * or the add callback when empty, and Delete or Backspace calls the remove callback. The callbacks
 * receive the tile itself, so a handler can set or clear its item.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.AccessibleAttribute;
import javafx.scene.Node;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public abstract class ItemField<T> extends VBox implements Toggle {

    private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");

    /**
     * Only stored here; this class never reads it.
     */
    private final BooleanProperty incomplete = new SimpleBooleanProperty(this, "incomplete");

    /**
     * Both are created lazily by their property accessors; the getters treat a missing property as
     * false or null without creating it.
     */
    private BooleanProperty selected;
    private ObjectProperty<ToggleGroup> toggleGroup;

    /**
     * Each callback is invoked with this field; a null callback makes the matching gesture do
     * nothing.
     */
    private final ObjectProperty<Consumer<ItemField<T>>> onAddItem = new SimpleObjectProperty<>();
    private final ObjectProperty<Consumer<ItemField<T>>> onRemoveItem = new SimpleObjectProperty<>();
    private final ObjectProperty<Consumer<ItemField<T>>> onEditItem = new SimpleObjectProperty<>();

    private final ObjectProperty<T> item = new SimpleObjectProperty<>(this, "item");

    private final ReadOnlyBooleanWrapper filled = new ReadOnlyBooleanWrapper(this, "filled");

    public ItemField() {
        getStyleClass().add("item-field");
        setAlignment(Pos.TOP_LEFT);

        // filled is true exactly when item is non-null.
        filled.bind(Bindings.isNotNull(itemProperty()));
        // Invalidation listener: build calls isFilled, which revalidates the flag, so the next
        // item change fires it again.
        filled.addListener(obs -> build());

        // Selection happens on press, before the click handler runs, so the tile is already
        // selected when add or edit is called.
        setOnMousePressed(evt -> setSelected(true));

        addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
            // isStillSincePress excludes drags, and requiring a click count of 1 keeps the second
            // click of a double click from firing another callback.
            if (evt.getButton() == MouseButton.PRIMARY &&
                    evt.getClickCount() == 1 &&
                    evt.isStillSincePress()) {
                if (isFilled()) {
                    if (getOnEditItem() != null) {
                        getOnEditItem().accept(this);
                    }
                } else {
                    if (getOnAddItem() != null) {
                        getOnAddItem().accept(this);
                    }
                }
            }
        });

        // remove the item via the keyboard
        setOnKeyPressed(evt -> {
            switch (evt.getCode()) {
                case DELETE:
                case BACK_SPACE:
                    if (getOnRemoveItem() != null) {
                        getOnRemoveItem().accept(this);
                    }
                    break;
                default:
                    break;
            }
        });

        // Runs before subclass constructors finish, so subclass fields are still unset here;
        // subclasses that need them must call build again.
        build();
    }

    public boolean isIncomplete() {
        return incomplete.get();
    }

    public BooleanProperty incompleteProperty() {
        return incomplete;
    }

    public void setIncomplete(boolean incomplete) {
        this.incomplete.set(incomplete);
    }

    protected void build() {
        // setAll replaces whatever content was there, and the new node grows to fill the tile's
        // height.
        var node = isFilled() ? createFilledContent(getItem()) : createEmptyContent();
        VBox.setVgrow(node, Priority.ALWAYS);
        getChildren().setAll(node);
    }

    /**
     * {@inheritDoc}
     */
    public final void setSelected(boolean value) {
        selectedProperty().set(value);
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isSelected() {
        // Avoids creating the property just to read false.
        return selected != null && selected.get();
    }

    /**
     * {@inheritDoc}
     */
    public final BooleanProperty selectedProperty() {
        if (selected == null) {
            selected = new BooleanPropertyBase() {
                // Keeps the pseudo class, accessibility state and the group's selected toggle in
                // step with this value; deselecting only clears the group when this field is the
                // one selected there, so another field's selection is left alone.
                @Override protected void invalidated() {
                    final boolean selected = get();
                    final ToggleGroup tg = getToggleGroup();
                    pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, selected);
                    notifyAccessibleAttributeChanged(AccessibleAttribute.SELECTED);
                    if (tg != null) {
                        if (selected) {
                            tg.selectToggle(ItemField.this);
                        } else if (tg.getSelectedToggle() == ItemField.this) {
                            tg.selectToggle(null);
                        }
                    }
                }

                @Override public Object getBean() {
                    return ItemField.this;
                }

                @Override public String getName() {
                    return "selected";
                }
            };
        }
        return selected;
    }

    /**
     * {@inheritDoc}
     */
    public final void setToggleGroup(ToggleGroup value) {
        toggleGroupProperty().set(value);
    }

    /**
     * {@inheritDoc}
     */
    public final ToggleGroup getToggleGroup() {
        return toggleGroup == null ? null : toggleGroup.get();
    }

    /**
     * {@inheritDoc}
     */
    public final ObjectProperty<ToggleGroup> toggleGroupProperty() {
        if (toggleGroup == null) {
            toggleGroup = new ObjectPropertyBase<>() {
                private ToggleGroup old;

                // Moves this field between groups: when the new group lacks it, it leaves the old
                // group and joins the new one, and old is then updated so the next change knows
                // which group to leave.
                @Override protected void invalidated() {
                    final ToggleGroup tg = get();
                    // A group that already contains this field, as when ToggleGroup added it to
                    // its own toggles, is not added to again.
                    if (tg != null && !tg.getToggles().contains(ItemField.this)) {
                        if (old != null) {
                            old.getToggles().remove(ItemField.this);
                        }
                        tg.getToggles().add(ItemField.this);
                    } else if (tg == null) {
                        old.getToggles().remove(ItemField.this);
                    }
                    old = tg;
                }

                @Override public Object getBean() {
                    return ItemField.this;
                }

                @Override public String getName() {
                    return "toggleGroup";
                }
            };
        }
        return toggleGroup;
    }

    public Consumer<ItemField<T>> getOnAddItem() {
        return onAddItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onAddItemProperty() {
        return onAddItem;
    }

    public void setOnAddItem(Consumer<ItemField<T>> onAddItem) {
        this.onAddItem.set(onAddItem);
    }

    public Consumer<ItemField<T>> getOnRemoveItem() {
        return onRemoveItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onRemoveItemProperty() {
        return onRemoveItem;
    }

    public void setOnRemoveItem(Consumer<ItemField<T>> onRemoveItem) {
        this.onRemoveItem.set(onRemoveItem);
    }

    public Consumer<ItemField<T>> getOnEditItem() {
        return onEditItem.get();
    }

    public ObjectProperty<Consumer<ItemField<T>>> onEditItemProperty() {
        return onEditItem;
    }

    public void setOnEditItem(Consumer<ItemField<T>> onEditItem) {
        this.onEditItem.set(onEditItem);
    }

    public final ObjectProperty<T> itemProperty() {
        return item;
    }

    public final T getItem() {
        return itemProperty().get();
    }

    public final void setItem(T item) {
        itemProperty().set(item);
    }

    public final ReadOnlyBooleanProperty filledProperty() {
        return filled.getReadOnlyProperty();
    }

    public final boolean isFilled() {
        return filled.get();
    }

    protected abstract Node createEmptyContent();

    protected abstract Node createFilledContent(T item);
}
