/*
 * A button that moves a read-only sort order through none, ascending and descending on each mouse
 * press. It mirrors the current order in the ascending and descending CSS pseudo-classes so style
 * sheets can show the state. Outside code can watch the order through the read-only property, but
 * only the button can change it.
 */
package uk.co.pelmedor.desktop.ui.module.sales.component;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;

import org.kordamp.ikonli.javafx.FontIcon;

public class SortButton extends Button {

    private static final String DEFAULT_STYLE_CLASS = "sort-button";

    private static final PseudoClass ASCENDING_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("ascending");
    private static final PseudoClass DESCENDING_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("descending");

    /**
     * Starts at NONE, so the first press gives ASCENDING. The wrapper hands out only a read-only
     * view of the property.
     */
    private final ReadOnlyObjectWrapper<SortOrder> sortOrder = new ReadOnlyObjectWrapper<>(this, "sortOrder", SortOrder.NONE);

    public SortButton() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);

        pseudoClassStateChanged(ASCENDING_PSEUDOCLASS_STATE, false);
        pseudoClassStateChanged(DESCENDING_PSEUDOCLASS_STATE, false);

        FontIcon fontIcon = new FontIcon();

        // The binding has no dependencies, so it never recomputes and the graphic is always this
        // one icon.
        graphicProperty().bind(Bindings.createObjectBinding(() -> fontIcon));

        // Listens for mouse presses, not action events, so firing the button from the keyboard
        // does not change the order.
        addEventHandler(MouseEvent.MOUSE_PRESSED, event -> switchSortOrder());
    }

    /**
     * Moves NONE to ASCENDING, ASCENDING to DESCENDING and DESCENDING back to NONE. At most one
     * pseudo-class ends up true, so the CSS state always matches the new order.
     */
    public void switchSortOrder() {
        switch (getSortOrder()) {
            case ASCENDING:
                setSortOrder(SortOrder.DESCENDING);
                pseudoClassStateChanged(ASCENDING_PSEUDOCLASS_STATE, false);
                pseudoClassStateChanged(DESCENDING_PSEUDOCLASS_STATE, true);
                break;
            case DESCENDING:
                setSortOrder(SortOrder.NONE);
                pseudoClassStateChanged(ASCENDING_PSEUDOCLASS_STATE, false);
                pseudoClassStateChanged(DESCENDING_PSEUDOCLASS_STATE, false);
                break;
            case NONE:
                setSortOrder(SortOrder.ASCENDING);
                pseudoClassStateChanged(ASCENDING_PSEUDOCLASS_STATE, true);
                pseudoClassStateChanged(DESCENDING_PSEUDOCLASS_STATE, false);
                break;
        }
    }

    public SortOrder getSortOrder() {
        return sortOrder.get();
    }

    public ReadOnlyProperty<SortOrder> sortOrderProperty() {
        return sortOrder.getReadOnlyProperty();
    }

    private void setSortOrder(SortOrder sortOrder) {
        this.sortOrder.set(sortOrder);
    }

    public enum SortOrder {
        ASCENDING,
        DESCENDING,
        NONE
    }

}
