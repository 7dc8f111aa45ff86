package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field that has no representation in the UI. It can be used to store additional data
 */
public final class HiddenField extends Field<HiddenField, String> {

    private HiddenField() {}

    public static HiddenField create() {
        return new HiddenField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public HiddenField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
