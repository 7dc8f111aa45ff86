package uk.co.pelmedor.desktop.crmshell.view.autocomplete;

import javafx.scene.Node;

/**
 * A value found by an {@link OmniBoxService} with the text, and optionally the icon, that the
 * result list shows for it.
 *
 * @param <T> the type of the value
 */
public abstract class SearchResult<T> {

    private final T value;

    protected SearchResult(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public abstract String getText();

    /**
     * Null by default, which leaves the result's list cell without a graphic.
     */
    public Node getIcon() {
        return null;
    }
}
