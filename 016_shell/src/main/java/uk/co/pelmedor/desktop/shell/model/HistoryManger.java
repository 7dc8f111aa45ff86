/*
 * Keeps visited entries in a list with an index to the current one. Every move goes through
 * moveTo, which updates the current, back and forward properties together.
 */
package uk.co.pelmedor.desktop.shell.model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Back / forward history like a browser's: visiting drops the entries after the current one.
 */
public class HistoryManger<T> {

    private final List<T> entries = new ArrayList<>();
    /**
     * -1 while nothing has been visited.
     */
    private int index = -1;

    private final ReadOnlyObjectWrapper<T> current = new ReadOnlyObjectWrapper<>(this, "current");
    private final ReadOnlyBooleanWrapper canGoBack = new ReadOnlyBooleanWrapper(this, "canGoBack");
    private final ReadOnlyBooleanWrapper canGoForward = new ReadOnlyBooleanWrapper(this, "canGoForward");

    public void visit(T entry) {
        // Cuts the forward entries: with [A, B, C] at index 1, visiting D clears C and gives [A,
        // B, D] at index 2.
        entries.subList(index + 1, entries.size()).clear();
        entries.add(entry);
        moveTo(entries.size() - 1);
    }

    /**
     * At the first entry, or with no history, nothing moves and the current entry is returned,
     * which is null when empty.
     */
    public T goBack() {
        if (index > 0) {
            moveTo(index - 1);
        }
        return current.get();
    }

    public T goForward() {
        if (index < entries.size() - 1) {
            moveTo(index + 1);
        }
        return current.get();
    }

    private void moveTo(int newIndex) {
        index = newIndex;
        current.set(entries.get(index));
        canGoBack.set(index > 0);
        canGoForward.set(index < entries.size() - 1);
    }

    public ReadOnlyObjectProperty<T> currentProperty() {
        return current.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty canGoBackProperty() {
        return canGoBack.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty canGoForwardProperty() {
        return canGoForward.getReadOnlyProperty();
    }
}
