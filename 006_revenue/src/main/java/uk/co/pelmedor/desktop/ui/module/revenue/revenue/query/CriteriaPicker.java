package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

/**
 * Base class for pickers that picks out value, mostly simple criteria
 * for things such as date or certain fields of the estimated contract values
 *
 * @param <V> Value to present
 */
abstract class CriteriaPicker<V> extends Control {

    /**
     * Current value
     */
    private ObjectProperty<V> value;

    /**
     * Construct picker
     */
    public CriteriaPicker() {
    }

    /**
     * Name of this picker
     *
     * @return name
     */
    public abstract String getName();

    /**
     * Clear picker
     */
    public void clear() {
        this.setValue(null);
    }

    /**
     * Get value
     *
     * @return value
     */
    public final ObjectProperty<V> valueProperty() {
        if (value == null) {
            // Overriding set keeps the weight in step with every change of value, including
            // clear() and a null set.
            value = new SimpleObjectProperty<>(this, "value") {
                @Override
                public void set(V value) {
                    super.set(value);
                    // The weight is 1 for any non-null value and 0 for null, which is what the
                    // controller sums to count active filters.
                    weight.set(value == null ? 0 : 1);
                }
            };
        }
        return value;
    }

    /**
     * Get value
     *
     * @return value
     */
    public final V getValue() {
        return value == null ? null : value.get();
    }

    /**
     * Set value
     *
     * @param value New value
     */
    public final void setValue(V value) {
        this.valueProperty().set(value);
    }

    /**
     * Weight (will be 1 if the picker has a value or 0 if not)
     */
    private final ReadOnlyIntegerWrapper weight = new ReadOnlyIntegerWrapper(this, "weight");

    /**
     * Weight
     *
     * @return property
     */
    public final ReadOnlyIntegerProperty weightProperty() {
        return weight.getReadOnlyProperty();
    }

    /**
     * Get weight
     *
     * @return weight
     */
    public final int getWeight() {
        return weight.get();
    }

}
