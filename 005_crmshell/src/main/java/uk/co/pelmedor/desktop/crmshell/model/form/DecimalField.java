/*
 * Form field for a Double with an optional unit and an optional number of fraction digits. The
 * unit is held as an Optional, so empty means no unit. The fraction digits use a nullable Integer,
 * where null means not set.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Optional;

public final class DecimalField extends Field<DecimalField, Double> {

    public enum Unit {

        KWH, PENCE_PER_KWH, EURO, POUNDS, PERCENTAGE, METRIC_UNITS

    }

    private Optional<Unit> unit = Optional.empty();
    private Integer fractionDigits;

    private DecimalField() {
    }

    public static DecimalField create() {
        return new DecimalField();
    }

    @Override
    public DecimalField cloneField() {
        // The Optional overload is used, so the unit is carried over exactly as held, empty or
        // not.
        DecimalField field = create().withUnit(getUnit());
        // fraction digits are optional, only copy them when they have been set
        if (getFractionDigits() != null) {
            field.withFractionDigits(getFractionDigits());
        }
        return initSuperclassFields(field);
    }

    public Optional<Unit> getUnit() {
        return unit;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public DecimalField withUnit(Optional<Unit> unit) {
        this.unit = unit;
        return this;
    }

    public DecimalField withUnit(Unit unit) {
        // Null becomes Optional.empty(), so passing null clears the unit.
        this.unit = Optional.ofNullable(unit);
        return this;
    }

    /**
     * Takes a primitive int, so once set the digits cannot be returned to null through this
     * method.
     */
    public DecimalField withFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
        return this;
    }
}
