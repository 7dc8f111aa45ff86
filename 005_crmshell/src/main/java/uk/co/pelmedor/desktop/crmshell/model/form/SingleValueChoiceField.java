package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

/**
 * A field that represents a choice made among a list of values.
 *
 */
public class SingleValueChoiceField
        extends ValueChoiceField<SingleValueChoiceField, Value> {

    /**
     * Chooses how the single choice is shown; SIMPLE is the default.
     */
    public enum Type {
        SIMPLE,
        DROPDOWN,
        LIST,
        BUTTONS
    }

    private Type type = Type.SIMPLE;

    private SingleValueChoiceField() {
    }

    public static SingleValueChoiceField create() {
        return new SingleValueChoiceField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public SingleValueChoiceField cloneField() {
        // The type is carried into the clone before the superclass fields are copied.
        return initSuperclassFields(create().withType(type));
    }

    public Type getType() {
        return type;
    }

    public final SingleValueChoiceField withType(Type type) {
        this.type = Objects.requireNonNull(type, "type can not be null");
        return this;
    }
}
