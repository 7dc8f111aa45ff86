/*
 * A vertical list with one clickable status label per given state, in the order the states are
 * passed. Clicking a label passes that label's state to the current onSelection consumer. All
 * labels share one string provider, and the final label also gets the "last" style class.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import uk.co.pelmedor.crm.common.Status;

public class StatusSelectionView<T extends Status> extends VBox {


    private final Callback<T, String> stringProvider;
    private final ObjectProperty<Consumer<T>> onSelection = new SimpleObjectProperty<>(this, "onSelection");

    @SafeVarargs
    public StatusSelectionView(Callback<T, String> stringProvider, T... states) {
        // A null provider fails here with NullPointerException rather than later, when a label
        // first draws its text.
        this.stringProvider = Objects.requireNonNull(stringProvider);

        getStyleClass().add("status-selection-view");

        for (int i = 0; i < states.length; i++) {
            T state = states[i];
            SimpleStatusLabel<T> label = createLabel(state);

            // With no states no label is made; with a single state, that one label is also the
            // last.
            if (i == states.length - 1) {
                label.getStyleClass().add("last");
            }
        }

    }

    /**
     * createLabel also adds the label to the children, so an override must do the same or the
     * label will not appear.
     */
    protected SimpleStatusLabel<T> createLabel(T status) {
        SimpleStatusLabel<T> label = new SimpleStatusLabel<>(true);
        label.setStatus(status);
        label.setStringProvider(stringProvider);
        // The consumer is read at click time, so one set after construction still takes effect.
        label.setOnMouseClicked(evt -> getOnSelection().accept(status));

        getChildren().add(label);

        return label;
    }

    public Consumer<T> getOnSelection() {
        return onSelection.get();
    }

    public ObjectProperty<Consumer<T>> onSelectionProperty() {
        return onSelection;
    }

    public void setOnSelection(Consumer<T> value) {
        onSelection.set(value);
    }
}
