package uk.co.pelmedor.desktop.crmshell.model.form;

import java.time.LocalTime;

/**
 * A field for a time without date.
 */
public final class TimeField extends Field<TimeField, LocalTime> {

    private TimeField() {}

    public static TimeField create() {
        return new TimeField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public TimeField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
