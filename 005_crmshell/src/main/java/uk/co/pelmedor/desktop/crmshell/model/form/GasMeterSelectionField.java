/*
 * A meter selection field whose value is an observable list of gas meters, configured by chaining
 * with-methods on an instance from create(). Its two withAddress overloads work differently: one
 * swaps the inherited address property object, and the other sets a value into the current one.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;

public final class GasMeterSelectionField
        extends MeterSelectionFieldBase<GasMeterSelectionField, ObservableList<GasMeter>> {

    private GasMeterSelectionField() {}

    public static GasMeterSelectionField create() {
        return new GasMeterSelectionField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public GasMeterSelectionField cloneField() {
        GasMeterSelectionField clone = create();
        // A null address is skipped because withAddress(SummarizedAddress) rejects null. The clone
        // keeps its own property, holding the same address value.
        if (getAddress() != null) {
            clone.withAddress(getAddress());
        }
        return initSuperclassFields(clone);

    }

    /**
     * After this call, the field shares the caller's property object, so later value sets through
     * either side show in both.
     */
    public GasMeterSelectionField withAddress(ObjectProperty<SummarizedAddress> address) {
        this.address = Objects.requireNonNull(address, "address property can not be null");
        return this;
    }

    public GasMeterSelectionField withAddress(SummarizedAddress address) {
        this.address.set(Objects.requireNonNull(address, "address can not be null"));
        return this;
    }

    public GasMeterSelectionField withShowAddressMissingErrorMessage(boolean show) {
        showAddressMissingErrorMessage.set(show);
        return this;
    }

}
