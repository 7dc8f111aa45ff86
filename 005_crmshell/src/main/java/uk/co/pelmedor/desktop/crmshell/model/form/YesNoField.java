/*
 * Field holding a Boolean answer whose display type is a button or a checkbox, button unless set.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

public final class YesNoField extends Field<YesNoField, Boolean> {

    public enum Type {
        BUTTON, CHECKBOX
    }

    private Type type = Type.BUTTON;

    private YesNoField() {
    }

    public static YesNoField create() {
        return new YesNoField();
    }

    @Override
    public YesNoField cloneField() {
        // The type is copied explicitly because initSuperclassFields only copies what Field itself
        // holds.
        return initSuperclassFields(create()
                .withType(getType()));
    }

    public Type getType() {
        return type;
    }

    public YesNoField withType(Type type) {
        // Rejects null, so a field always has a type and getType never returns null.
        this.type = Objects.requireNonNull(type, "type can not be null");
        return this;
    }
}
