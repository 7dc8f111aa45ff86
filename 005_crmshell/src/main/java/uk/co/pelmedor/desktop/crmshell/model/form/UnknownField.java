package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * Stands for a template field of a type the form engine does not know; it is shown as a marker
 * so the rest of the form still works.
 */
public final class UnknownField extends Field<UnknownField, Object> {

    /**
     * Private, so instances only come from create.
     */
    private UnknownField() {}

    public static UnknownField create() {
        return new UnknownField();
    }

    @Override
    public UnknownField cloneField() {
        // Copies the inherited field settings onto a new instance; this class has no state of its
        // own to copy.
        return initSuperclassFields(create());
    }

}
