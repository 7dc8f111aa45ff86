package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field that represents a long number.
 */
public class LongField extends Field<LongField, Long> {

    private LongField() {
    }

    public static LongField create() {
        return new LongField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public LongField cloneField() {
        // No type-specific state exists, so copying the superclass fields is a full clone.
        return initSuperclassFields(create());
    }
}
