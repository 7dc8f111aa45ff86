package uk.co.pelmedor.desktop.crmshell.model.form;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;

/**
 * A field that represents an address chosen by looking up a postal code.
 */
public final class PostalCodeLookupField extends Field<PostalCodeLookupField, SummarizedAddress> {

    private PostalCodeLookupField() {}

    public static PostalCodeLookupField create() {
        return new PostalCodeLookupField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public PostalCodeLookupField cloneField() {
        // Only superclass state is copied, because this type adds no state of its own.
        return initSuperclassFields(create());
    }

}
