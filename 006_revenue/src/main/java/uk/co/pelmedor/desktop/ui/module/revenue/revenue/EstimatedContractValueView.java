/*
 * Base control that holds the contract values and the two settings its views read: an expand
 * callback and a filter predicate. Callers fill the items, a plain observable list. The list skin
 * wraps that list for filtering and sorting, binds to predicateProperty, and reads the callback
 * through getOnExpand when a row is expanded.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;

import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;

abstract class EstimatedContractValueView extends Control {

    private final ObservableList<EstimatedContractValue> items = FXCollections.observableArrayList();

    /**
     * Each property is created on the first call to its property method. The getters return null
     * without creating it, so code that only reads a property never allocates it.
     */
    private ObjectProperty<Consumer<EstimatedContractValue>> onExpand;
    private ObjectProperty<Predicate<? super EstimatedContractValue>> predicate;

    public final ObservableList<EstimatedContractValue> getItems() {
        return this.items;
    }

    public final ObjectProperty<Consumer<EstimatedContractValue>> onExpandProperty() {
        if (onExpand == null) {
            onExpand = new SimpleObjectProperty<>(this, "onExpand");
        }
        return onExpand;
    }

    public Consumer<EstimatedContractValue> getOnExpand() {
        return onExpand == null ? null : onExpand.get();
    }

    public void setOnExpand(Consumer<EstimatedContractValue> onExpand) {
        onExpandProperty().set(onExpand);
    }

    public final ObjectProperty<Predicate<? super EstimatedContractValue>> predicateProperty() {
        if (predicate == null) {
            predicate = new SimpleObjectProperty<>(this, "predicate");
        }
        return predicate;
    }

    public final Predicate<? super EstimatedContractValue> getPredicate() {
        return predicate == null ? null : predicate.get();
    }

    /**
     * Goes through predicateProperty, so setting a predicate creates the property if needed. It
     * throws if the property is already bound.
     */
    public final void setPredicate(Predicate<? super EstimatedContractValue> predicate) {
        predicateProperty().set(predicate);
    }

}
