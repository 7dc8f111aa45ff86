/*
 * Builds the form control for an address field from a shell-provided AddressView, wiring disable
 * state, mode, address value and the factory's validator to the field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.AddressField;
import uk.co.pelmedor.desktop.crmshell.skins.AddressView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class AddressFieldFactory extends SingleFieldFactory<AddressField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final AddressField field) {

        // The view comes from the shell instance provider rather than a constructor, so it is
        // created by whatever that provider supplies.
        final AddressView addressView =
                fieldViewFactory.getShell().getInstance(AddressView.class);
        addressView.setUserData(FieldDescription.of(field));
        addressView.disableProperty().bind(field.disabledProperty());
        addressView.setMode(field.getMode());
        // With bindBidirectional the view first takes the field's current address, and after that
        // edits flow both ways.
        addressView.addressProperty().bindBidirectional(field.valueProperty());
        addressView.setValidator(fieldViewFactory.getValidator());
        // The button carries the same field description as the view, so either node can be traced
        // back to this field.
        addressView.getButton().setUserData(FieldDescription.of(field));

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(addressView);
    }
}
