package uk.co.pelmedor.desktop.crmshell.model.form;

import uk.co.pelmedor.crm.payment.management.service.model.SortCode;

/**
 * A field for Sort Code.
 */
public class SortCodeField extends Field<SortCodeField, SortCode> {

    private SortCodeField() {}

    public static SortCodeField create() {
        return new SortCodeField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public SortCodeField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
