/*
 * Meter-reading form field for traditional readings. It adds previous readings, a reference date
 * and per-register multipliers to its base. The three with-methods assign inherited fields
 * directly and return this as ElectricityMeterReadingField, so call chains keep the concrete type.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;

public class ElectricityMeterReadingField extends MeterReadingField<TraditionalMeterReading, ElectricityMeterReadingField> {

    @Override
    public ElectricityMeterReadingField cloneField() {
        // Base settings are copied first. The readings list, the reference-date property and the
        // multiplier map are then passed by reference, so the clone shares them and a date change
        // in one shows in the other.
        return initSuperclassFields(create())
                .withPreviousReadings(getPreviousMeterReadings())
                .withReferenceDateProperty(referenceDateProperty())
                .withMultipliers(getMultipliers());
    }

    public static ElectricityMeterReadingField create() {
        return new ElectricityMeterReadingField();
    }

    @Override
    public ElectricityMeterReadingField withPreviousReadings(ObservableList<TraditionalMeterReading> readings) {
        this.previousMeterReadings = readings;
        return this;
    }

    @Override
    public ElectricityMeterReadingField withReferenceDateProperty(ObjectProperty<LocalDate> date) {
        // Replaces the property object rather than its value, so fields given the same property
        // stay in step.
        this.referenceDate = date;
        return this;
    }

    @Override
    public ElectricityMeterReadingField withMultipliers(ObservableMap<MeterRegister, Integer> multipliers) {
        this.multipliers = multipliers;
        return this;
    }
}
