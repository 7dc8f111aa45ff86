package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

/**
 * A field that represents a choice made among a list of values.
 *
 * @param <V> generic type of the field value
 */
public class SingleChoiceField<V>
        extends ChoiceField<SingleChoiceField<V>, V, V> {

    /**
     * Chooses how the single choice is shown; SIMPLE is the default.
     */
    public enum Type {
        SIMPLE,
        DROPDOWN,
        LIST,
        BUTTONS;
    }

    private Type type = Type.SIMPLE;

    private SingleChoiceField() {
    }

    public static <V> SingleChoiceField<V> create() {
        return new SingleChoiceField<>();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public SingleChoiceField<V> cloneField() {
        // The explicit type argument keeps V on the clone.
        return initSuperclassFields(SingleChoiceField.<V>create().withType(type));
    }

    public Type getType() {
        return type;
    }

    public final SingleChoiceField<V> withType(Type type) {
        // A null type is rejected, so getType never returns null.
        this.type = Objects.requireNonNull(type, "type can not be null");
        return this;
    }
}
