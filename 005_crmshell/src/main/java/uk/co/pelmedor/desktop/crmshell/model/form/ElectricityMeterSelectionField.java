/*
 * Form field whose value is an observable list of electricity meters. It relies on an inherited
 * address property and an inherited flag for showing an address-missing error.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;

public final class ElectricityMeterSelectionField extends MeterSelectionFieldBase<ElectricityMeterSelectionField, ObservableList<ElectricityMeter>> {

    private ElectricityMeterSelectionField() {
    }

    public static ElectricityMeterSelectionField create() {
        return new ElectricityMeterSelectionField();
    }

    @Override
    public ElectricityMeterSelectionField cloneField() {
        ElectricityMeterSelectionField clone = create();
        // The null check matters because both withAddress overloads reject null; without an
        // address the clone keeps its own default.
        if (getAddress() != null) {
            clone.withAddress(getAddress());
        }
        return initSuperclassFields(clone);
    }

    public ElectricityMeterSelectionField withAddress(ObjectProperty<SummarizedAddress> address) {
        // Swaps in the property object itself, so address changes made elsewhere through that
        // property are seen here.
        this.address = Objects.requireNonNull(address, "address property can not be null");
        return this;
    }

    public ElectricityMeterSelectionField withAddress(SummarizedAddress address) {
        // Sets the value inside the current property, so anything listening on or bound to it sees
        // the new address.
        this.address.set(Objects.requireNonNull(address, "address can not be null"));
        return this;
    }

    public ElectricityMeterSelectionField withShowAddressMissingErrorMessage(boolean show) {
        this.showAddressMissingErrorMessage.set(show);
        return this;
    }
}
