package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field for a basic password.
 */
public final class PasswordField extends Field<PasswordField, String> {

    private PasswordField() {}

    public static PasswordField create() {
        return new PasswordField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public PasswordField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
