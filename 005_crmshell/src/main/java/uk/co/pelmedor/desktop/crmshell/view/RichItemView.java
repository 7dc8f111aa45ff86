/*
 * Renders one item of a RichItemSelectorView as a row: a selection indicator, an inner box with
 * icon, name and optional custom node, then a box of action buttons. Whenever the item property
 * changes, updateView pulls the text, icon, actions and custom node from the owning selector and
 * rebuilds those parts for the new item. The selected property only toggles a pseudo-class for
 * styling. Each action button calls the selector's matching consumer with the item it was built
 * for.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

public class RichItemView<T> extends HBox {
    /**
     * Lets style sheets target a selected row as :selected.
     */
    private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    private final Label nameLabel;
    /**
     * The owning selector, source of all suppliers, actions and consumers read in updateView and
     * the action buttons.
     */
    private final RichItemSelectorView<T> view;
    private final StackPane iconWrapper;
    private final HBox buttonBox;
    private final HBox innerBox;

    private final ObjectProperty<T> item = new SimpleObjectProperty<>(this, "item");
    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected");

    public RichItemView(final RichItemSelectorView<T> view) {

        this.view = view;

        getStyleClass().add("rich-item");

        itemProperty().addListener(it -> updateView());
        selectedProperty().addListener(it -> pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, isSelected()));

        final Region selectionIndicator = new Region();
        // The indicator stretches to the full row height but never shrinks below its preferred
        // size.
        selectionIndicator.setMaxHeight(Double.MAX_VALUE);
        selectionIndicator.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        selectionIndicator.getStyleClass().add("selection-indicator");

        nameLabel = new Label();
        nameLabel.getStyleClass().add("name-label");
        nameLabel.setMaxWidth(Double.MAX_VALUE);
        nameLabel.setMinWidth(0); /* Allow shrinking below the preferred width */
        HBox.setHgrow(nameLabel, Priority.ALWAYS);

        innerBox = new HBox(nameLabel);
        innerBox.setFillHeight(true);
        innerBox.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(innerBox, Priority.ALWAYS);
        innerBox.getStyleClass().add("inner-box");

        iconWrapper = new StackPane();
        iconWrapper.getStyleClass().add("icon-wrapper");
        // Inserted at index 0 so the icon sits before the name.
        innerBox.getChildren().add(0, iconWrapper);

        // Child order is indicator, then inner box, then the button box added below.
        getChildren().setAll(selectionIndicator, innerBox);

        buttonBox = new HBox();
        buttonBox.getStyleClass().add("action-button-box");

        getChildren().add(buttonBox);

        setFillHeight(true);
        setAlignment(Pos.CENTER_LEFT);
        getStyleClass().add("outer-box");
    }

    private void updateView() {
        final T item = getItem();

        // A null item, as in an empty cell, leaves the previous content in place.
        if (item == null) {
            return;
        }

        // The text supplier is called twice per update, once for the label and once for its
        // tooltip.
        nameLabel.setText(view.getTextSupplier().call(item));
        nameLabel.setTooltip(new Tooltip(view.getTextSupplier().call(item)));

        final Node iconNode = view.getIconSupplier().call(item);
        // A null icon clears any previous icon, so a reused cell does not show the icon of an
        // earlier item.
        if (iconNode != null) {
            iconWrapper.getChildren().setAll(iconNode);
        } else {
            iconWrapper.getChildren().clear();
        }

        // Buttons are created fresh on each update, so their position style classes start empty
        // and never build up.
        final List<Button> buttons = new ArrayList<>();

        for (final RichItemSelectorView.Action action : view.getActions()) {
            buttons.add(createActionButton(view, item, action));
        }

        if (!buttons.isEmpty()) {
            // A non-empty action list replaces all earlier buttons.
            buttonBox.getChildren().setAll(buttons);

            if (buttons.size() == 1) {
                buttons.getFirst().getStyleClass().add("only-action");
            } else if (buttons.size() == 2) {
                buttons.getFirst().getStyleClass().add("first-action");
                buttons.get(1).getStyleClass().add("middle-action");
            } else {
                // With three or more buttons the first gets first-action, the last gets
                // last-action, and the rest get middle-action. Four buttons get first, middle,
                // middle, last.
                for (int i = 0; i < buttons.size(); i++) {
                    final Button button = buttons.get(i);
                    if (i == 0) {
                        button.getStyleClass().add("first-action");
                    } else if (i == buttons.size() - 1) {
                        button.getStyleClass().add("last-action");
                    } else {
                        button.getStyleClass().add("middle-action");
                    }
                }
            }
        }

        /* Custom additional content */
        final Callback<T, Node> customNodeSupplier = view.getCustomNodeSupplier();
        // A new custom node is created on every item change and replaces any earlier custom node
        // after the name; the icon wrapper stays in front of the name.
        if (customNodeSupplier != null) {
            final Node customNode = customNodeSupplier.call(item);
            customNode.getStyleClass().add("custom-node");
            innerBox.getChildren().setAll(iconWrapper, nameLabel, customNode);
        }
    }

    public ObjectProperty<T> itemProperty() {
        return this.item;
    }

    public void setItem(final T item) {
        this.item.set(item);
    }

    public T getItem() {
        return item.get();
    }

    public boolean isSelected() {
        return selected.get();
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Builds a graphic-only button with a FontAwesome icon for the given action. Its style classes
     * are action-button plus one class naming the action.
     */
    private Button createActionButton(final RichItemSelectorView<T> view, final T item, final RichItemSelectorView.Action action) {
        return switch (action) {
            case EDIT -> {
                final Button editButton = new Button();
                editButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                editButton.setGraphic(new FontIcon(FontAwesome.PENCIL));
                editButton.getStyleClass().addAll("action-button", "edit-button");
                // A maximum height of Double.MAX_VALUE lets the button stretch to the row height.
                editButton.setMaxHeight(Double.MAX_VALUE);
                // The consumer is looked up when the button is clicked, not when it is built,
                // while the item is the one captured now.
                editButton.setOnAction(e -> view.getOnEdit().accept(item));
                yield editButton;
            }

            case DELETE -> {
                final Button deleteButton = new Button();
                deleteButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                deleteButton.setGraphic(new FontIcon(FontAwesome.TRASH));
                deleteButton.getStyleClass().addAll("action-button", "delete-button");
                deleteButton.setMaxHeight(Double.MAX_VALUE);
                deleteButton.setOnAction(e -> view.getOnDelete().accept(item));
                yield deleteButton;
            }

            case COPY -> {
                final Button copyButton = new Button();
                copyButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                copyButton.setGraphic(new FontIcon(FontAwesome.COPY));
                copyButton.getStyleClass().addAll("action-button", "copy-button");
                copyButton.setMaxHeight(Double.MAX_VALUE);
                copyButton.setOnAction(e -> view.getOnCopy().accept(item));
                yield copyButton;
            }
            // Any constant without a case above throws IllegalArgumentException.
            default -> throw new IllegalArgumentException("unknown action type: " + action);
        };
    }
}
