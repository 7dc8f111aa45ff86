package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

import javafx.collections.ObservableList;

/**
 * A field that represents a choice made among a list of values.
 *
 */
public class MultipleValueChoiceField
        extends ValueChoiceField<MultipleValueChoiceField, ObservableList<Value>> {

    /**
     * Chooses how the field is shown; SIMPLE is the default.
     */
    public enum Type {
        SIMPLE,
        LIST;
    }

    private Type type = Type.SIMPLE;

    private MultipleValueChoiceField() {
    }

    public static MultipleValueChoiceField create() {
        return new MultipleValueChoiceField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public MultipleValueChoiceField cloneField() {
        // The type is carried into the clone before the superclass fields are copied.
        return initSuperclassFields(create().withType(getType()));
    }

    public Type getType() {
        return type;
    }

    /**
     * A null type is rejected, so getType never returns null.
     */
    public MultipleValueChoiceField withType(Type type) {
        this.type = Objects.requireNonNull(type, "type can not be null");
        return this;
    }
}
