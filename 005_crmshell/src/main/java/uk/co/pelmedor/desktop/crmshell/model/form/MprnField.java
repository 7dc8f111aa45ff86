package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field for a Meter Point Reference Number (MPRN).
 */
public final class MprnField extends Field<MprnField, String> {

    private MprnField() {}

    public static MprnField create() {
        return new MprnField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public MprnField cloneField() {
        // Editability is copied explicitly here, in addition to what the superclass copies.
        return initSuperclassFields(create().withEditable(isEditable()));
    }

}
