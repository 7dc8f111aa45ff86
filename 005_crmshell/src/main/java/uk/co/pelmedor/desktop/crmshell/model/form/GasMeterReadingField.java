/*
 * Gas-reading variant of MeterReadingField, typed to TraditionalGasMeterReading. Its with methods
 * store the given previous readings, reference-date property and multiplier map in the inherited
 * fields without copying them, and return this for chaining.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;

public class GasMeterReadingField extends MeterReadingField<TraditionalGasMeterReading, GasMeterReadingField> {

    @Override
    public MeterReadingField cloneField() {
        // Starts from a fresh instance carrying the base Field settings, then hands over what this
        // field's getters return. Unless those getters copy, the clone shares the readings list,
        // date property and multiplier map with this field.
        return initSuperclassFields(create())
                .withPreviousReadings(getPreviousMeterReadings())
                .withReferenceDateProperty(referenceDateProperty())
                .withMultipliers(getMultipliers());
    }

    public static GasMeterReadingField create() {
        return new GasMeterReadingField();
    }

    @Override
    public GasMeterReadingField withPreviousReadings(ObservableList<TraditionalGasMeterReading> readings) {
        this.previousMeterReadings = readings;
        return this;
    }

    @Override
    public GasMeterReadingField withReferenceDateProperty(ObjectProperty<LocalDate> date) {
        this.referenceDate = date;
        return this;
    }

    @Override
    public GasMeterReadingField withMultipliers(ObservableMap<MeterRegister, Integer> multipliers) {
        this.multipliers = multipliers;
        return this;
    }
}
