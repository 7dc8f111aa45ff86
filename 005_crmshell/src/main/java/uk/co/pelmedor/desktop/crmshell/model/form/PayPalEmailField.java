package uk.co.pelmedor.desktop.crmshell.model.form;

/**
 * A field for a PayPal e-mail address.
 */
public class PayPalEmailField extends Field<PayPalEmailField, String> {

    private PayPalEmailField() {}

    public static PayPalEmailField create() {
        return new PayPalEmailField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public PayPalEmailField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
