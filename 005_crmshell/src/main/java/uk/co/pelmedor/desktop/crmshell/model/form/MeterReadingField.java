package uk.co.pelmedor.desktop.crmshell.model.form;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;

/**
 * A field that represents the value of a registrable meter reading, holding a value for each register of a meter.
 *
 * @param <T>    meter reading class
 * @param <SELF> self reference used to define method chaining
 */
public abstract class MeterReadingField<T extends MeterReading, SELF extends MeterReadingField>
        extends Field<SELF, ObservableMap<MeterRegister, Long>> {

    /**
     * Stores the previous readings of the selected meter.
     */
    protected ObservableList<T> previousMeterReadings = FXCollections.observableArrayList();

    /**
     * The indicator that shows whether the selected meter reading is valid.
     */
    private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid", false);

    /**
     * The reference date of the meter reading.
     */
    protected ObjectProperty<LocalDate> referenceDate = new SimpleObjectProperty<>(this, "referenceDate");

    /**
     * The list of multipliers for each register
     */
    protected ObservableMap<MeterRegister, Integer> multipliers = FXCollections.observableHashMap();

    /**
     * Subclasses supply the with... setters; this constructor only runs the field initialisers.
     */
    protected MeterReadingField() {
    }

    /**
     * Sets the previous meter readings
     *
     * @param readings list of previous meter readings
     * @return the modified field
     */
    public abstract SELF withPreviousReadings(ObservableList<T> readings);

    /**
     * Sets the property reference date
     *
     * @param referenceDate property reference date
     * @return the modified field
     */
    public abstract SELF withReferenceDateProperty(ObjectProperty<LocalDate> referenceDate);

    /**
     * Sets the multiplier lookup
     *
     * @param multipliers lookup of register multipliers
     * @return the modified field
     */
    public abstract SELF withMultipliers(ObservableMap<MeterRegister, Integer> multipliers);

    /**
     * Returns the live list, so callers that change it change this field's state.
     */
    public ObservableList<T> getPreviousMeterReadings() {
        return previousMeterReadings;
    }

    /**
     * Exposed so that views can bind to the reference date; it is null until set.
     */
    public ObjectProperty<LocalDate> referenceDateProperty() {
        return referenceDate;
    }

    public LocalDate getReferenceDate() {
        return referenceDate.get();
    }

    /**
     * Returns the live map of multipliers per register, and an unknown register has no entry.
     */
    public ObservableMap<MeterRegister, Integer> getMultipliers() {
        return multipliers;
    }

    /**
     * Starts as false, so a reading counts as invalid until something marks it valid.
     */
    public BooleanProperty validProperty() {
        return valid;
    }

    public boolean isValid() {
        return valid.get();
    }
}
