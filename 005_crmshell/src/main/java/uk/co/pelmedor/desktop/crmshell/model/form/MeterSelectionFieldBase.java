package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;

/**
 * A base class for the meter selection field.
 *
 * @param <SELF>  self reference used to define method chaining
 * @param <VALUE> the value stored by the field
 */
public abstract class MeterSelectionFieldBase<SELF extends MeterSelectionFieldBase,
        VALUE extends ObservableList<? extends RegistrableMeasurementPoint>>
        extends Field<SELF, VALUE> {

    /**
     * The address that is used to filter the list of meters.
     */
    protected ObjectProperty<SummarizedAddress> address = new SimpleObjectProperty<>(this, "address");

    /**
     * Indicates whether an error message should be display when the selected address is missing for the field.
     */
    protected BooleanProperty showAddressMissingErrorMessage = new SimpleBooleanProperty(this,
            "showAddressMissingErrorMessage", true);

    /**
     * Address starts as null, and the missing-address error message is shown by default.
     */
    protected MeterSelectionFieldBase() {
    }

    /**
     * Gets the address
     *
     * @return the address
     */
    public SummarizedAddress getAddress() {
        // Returns null when no address has been chosen.
        return address.get();
    }

    /**
     * Subclasses may swap this property object, so a caller keeping it can end up with a stale
     * one.
     */
    public ObjectProperty<SummarizedAddress> addressProperty() {
        return address;
    }

    /**
     * Indicates whether an error message should be display when the selected address is missing for the field.
     *
     * @return true if an error message should be display when the selected address is missing, false otherwise
     */
    public boolean isShowAddressMissingErrorMessage() {
        return showAddressMissingErrorMessage.get();
    }


    /**
     * A property that indicates whether an error message should be display when the selected address is missing for the field.
     *
     * @return the property that indicates whether an error message should be display when the selected address is missing
     */
    public BooleanProperty showAddressMissingErrorMessageProperty() {
        return showAddressMissingErrorMessage;
    }
}
