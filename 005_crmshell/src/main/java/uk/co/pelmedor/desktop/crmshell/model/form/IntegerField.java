package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field that represents an integer number.
 */
public class IntegerField extends Field<IntegerField, Integer> {

    private IntegerField() {
    }

    public static IntegerField create() {
        return new IntegerField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public IntegerField cloneField() {
        // No type-specific state exists, so copying the superclass fields is a full clone.
        return initSuperclassFields(create());
    }
}
