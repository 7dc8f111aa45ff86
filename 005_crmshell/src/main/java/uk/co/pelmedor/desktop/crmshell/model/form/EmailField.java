/*
 * Form field holding an email address as a String, with no extra settings; cloning copies only the
 * base settings.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

public final class EmailField extends Field<EmailField, String> {

    private EmailField() {
    }

    public static EmailField create() {
        return new EmailField();
    }

    @Override
    public EmailField cloneField() {
        return initSuperclassFields(create());
    }

}
