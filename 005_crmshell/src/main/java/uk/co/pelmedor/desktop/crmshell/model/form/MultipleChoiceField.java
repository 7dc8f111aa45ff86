package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

import javafx.collections.ObservableList;

/**
 * A field that represents a choice made among a list of values.
 *
 * @param <V> generic type of the field value
 */
public class MultipleChoiceField<V>
        extends ChoiceField<MultipleChoiceField<V>, V, ObservableList<V>> {

    /**
     * Chooses how the multi-choice field is shown; SIMPLE is the default.
     */
    public enum Type {
        SIMPLE,
        LIST;
    }

    private Type type = Type.SIMPLE;

    private MultipleChoiceField() {}

    public static <V> MultipleChoiceField<V> create() {
        return new MultipleChoiceField<>();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public MultipleChoiceField cloneField() {
        // The type is copied onto the new field before the superclass fields are copied.
        return initSuperclassFields(create().withType(getType()));
    }

    public Type getType() {
        return type;
    }

    /**
     * A null type is rejected, so getType never returns null.
     */
    public MultipleChoiceField withType(Type type) {
        this.type = Objects.requireNonNull(type, "type can not be null");
        return this;
    }
}
