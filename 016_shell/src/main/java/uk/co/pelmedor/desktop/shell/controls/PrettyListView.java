/*
 * Reapplies the vertical scroll bar padding on each layout pass, because the scroll bars belong to
 * the skin and are created by it.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;

/**
 * List view with the application's slim look; its vertical scroll bar can be given padding.
 */
public class PrettyListView<T> extends ListView<T> {

    public PrettyListView() {
        getStyleClass().add("pretty-list-view");
        // A padding change alone would not re-run layout, so a layout is requested to reapply the
        // padding.
        verticalScrollBarPadding.addListener(it -> requestLayout());
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Runs after the skin's layout so the scroll bars it created exist; horizontal bars keep
        // their own padding.
        lookupAll(".scroll-bar").stream()
                .filter(node -> node instanceof ScrollBar bar && bar.getOrientation() == Orientation.VERTICAL)
                .forEach(bar -> ((ScrollBar) bar).setPadding(getVerticalScrollBarPadding()));
    }

    private final ObjectProperty<Insets> verticalScrollBarPadding = new SimpleObjectProperty<>(this, "verticalScrollBarPadding", Insets.EMPTY);

    public final Insets getVerticalScrollBarPadding() {
        return verticalScrollBarPadding.get();
    }

    public final void setVerticalScrollBarPadding(Insets padding) {
        verticalScrollBarPadding.set(padding);
    }
}
