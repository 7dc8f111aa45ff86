/*
 * A menu button that shows the current status in upper case, styled by its category, and offers
 * every other given state as a menu item. One menu item per state is built up front and cached.
 * Picking an item sets the status, whose listener refreshes the text, style and item list.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.shape.Circle;
import javafx.util.Callback;

import org.jetbrains.annotations.NotNull;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * A status button.
 */
public abstract class StatusButton<T extends Status> extends MenuButton {

    private final Callback<T, String> stringProvider;

    private final T[] states;

    private final HashMap<Status, MenuItem> menuItemCache;

    /**
     * createMenuItem is called from this constructor, so a subclass override runs before the
     * subclass's own fields are set.
     */
    public StatusButton(@NotNull Callback<T, String> stringProvider, @NotNull T... states) {
        this.menuItemCache = new HashMap<>();
        this.stringProvider = stringProvider;
        this.states = states;
        getStyleClass().add("status-button");

        // Create all menu items in advance.
        for (T state : states) {
            menuItemCache.put(state, createMenuItem(state));
        }

        // The listener only reacts to later changes; the direct call sets up the initial menu,
        // where a null status lists all states.
        status.addListener((it) -> updateMenuButton());
        updateMenuButton();
        setMaxWidth(Double.MAX_VALUE);
    }

    /**
     * The item's style class comes from the state's category, and its 5-pixel circle graphic is
     * meant to be colored by CSS through that class.
     */
    protected MenuItem createMenuItem(T status) {
        final MenuItem item = new MenuItem(this.stringProvider.call(status));
        final String styleClass = EnumUtil.convertToStyleClassName(status.getStatusCategory());
        item.getStyleClass().add(styleClass);
        Circle dot = new Circle(5);
        dot.getStyleClass().add("circle");
        item.setGraphic(dot);
        item.setOnAction((evt) -> setStatus(status));
        return item;
    }

    /**
     * The current status is left out by identity, and the rest keep the constructor's order. For
     * example, with states A, B and C and status B, the menu shows A and C. A null status clears
     * the category styles but leaves the previous text in place.
     */
    private void updateMenuButton() {
        final T status = getStatus();
        if (status != null) {
            this.setText(this.stringProvider.call(status).toUpperCase());
            UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
        } else {
            UIUtil.clearStylesByEnum(this, StatusCategory.class);
        }
        final List<MenuItem> otherStateItems = Arrays.stream(states)
                .filter((T state) -> state != status)
                .map(this.menuItemCache::get)
                .toList();
        getItems().setAll(otherStateItems);
    }

    private final ObjectProperty<T> status = new SimpleObjectProperty<>(this, "status");

    public T getStatus() {
        return status.get();
    }

    public ObjectProperty<T> statusProperty() {
        return status;
    }

    public void setStatus(T status) {
        this.status.set(status);
    }

}
