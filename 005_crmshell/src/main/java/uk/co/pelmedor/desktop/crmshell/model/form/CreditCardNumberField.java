/*
 * Form field holding a card number as a String, with no extra settings; cloning copies only the
 * base settings.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

public final class CreditCardNumberField extends Field<CreditCardNumberField, String> {

    private CreditCardNumberField() {
    }

    public static CreditCardNumberField create() {
        return new CreditCardNumberField();
    }

    @Override
    public CreditCardNumberField cloneField() {
        return initSuperclassFields(create());
    }

}
