/*
 * Field holding a YearMonth answer with no settings of its own; cloning copies only what Field
 * carries.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.time.YearMonth;

public final class YearMonthField extends Field<YearMonthField, YearMonth> {

    private YearMonthField() {
    }

    public static YearMonthField create() {
        return new YearMonthField();
    }

    @Override
    public YearMonthField cloneField() {
        return initSuperclassFields(create());
    }
}
