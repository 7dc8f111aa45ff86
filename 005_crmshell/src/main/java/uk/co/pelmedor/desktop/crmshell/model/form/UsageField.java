package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field for meter usages of different fuel types.
 */
public final class UsageField extends Field<UsageField, Object> {

    /**
     * The value type is Object, so callers must cast whatever usage they read.
     */
    private UsageField() {}

    public static UsageField create() {
        return new UsageField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public UsageField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
