/*
 * Pairs a form field with its description text, taking the caller's text or else the field's help
 * text, and leaving the text null when neither is present.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms;

import java.util.Objects;

import uk.co.pelmedor.desktop.crmshell.model.form.Field;

public class FieldDescription {

    private final Field<?, ?> field;
    private final String text;

    private FieldDescription(Field<?, ?> field, String text) {
        this.field = Objects.requireNonNull(field);
        this.text = text;
    }

    public static FieldDescription of(Field<?, ?> field) {
        Objects.requireNonNull(field);
        return new FieldDescription(field, field.getHelpText().orElse(null));
    }

    /**
     * A null text falls back to the help text, as in the one-argument factory.
     */
    public static FieldDescription of(Field<?, ?> field, String text) {
        if (text == null) {
            return new FieldDescription(field, field.getHelpText().orElse(null));
        } else {
            return new FieldDescription(field, text);
        }
    }

    public Field<?, ?> getField() {
        return field;
    }

    public String getText() {
        return text;
    }
}
