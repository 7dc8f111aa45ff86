/*
 * Form field holding a LocalDate with no extra settings; cloneField copies only the base settings
 * onto a fresh instance.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.time.LocalDate;

public final class DateField extends Field<DateField, LocalDate> {

    private DateField() {
    }

    public static DateField create() {
        return new DateField();
    }

    @Override
    public DateField cloneField() {
        return initSuperclassFields(create());
    }
}
