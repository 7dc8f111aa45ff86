/*
 * Form field whose value is a summarized address. It has two extra settings: a regional type,
 * whose only value is ENGLAND, and an AddressView display mode that defaults to BUTTON. Instances
 * come only from create(), and the with-methods return this for chaining.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.desktop.crmshell.skins.AddressView;

public final class AddressField extends Field<AddressField, SummarizedAddress> {

    public enum Type {
        ENGLAND
    }

    private Type type = Type.ENGLAND;
    private AddressView.Mode mode = AddressView.Mode.BUTTON;

    private AddressField() {
    }

    public static AddressField create() {
        return new AddressField();
    }

    @Override
    public AddressField cloneField() {
        // Copies type and mode onto a fresh field, then lets the base class copy its shared
        // settings.
        return initSuperclassFields(create().withType(getType()).withMode(getMode()));
    }

    public Type getType() {
        return type;
    }

    public AddressView.Mode getMode() {
        return mode;
    }

    public AddressField withType(Type type) {
        this.type = type;
        return this;
    }

    public AddressField withMode(AddressView.Mode mode) {
        this.mode = mode;
        return this;
    }
}
