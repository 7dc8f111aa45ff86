/*
 * Builds the form view for a gas meter selection field from a view the shell supplies. The
 * selected meters are kept in step with the field's value list in both directions. The address,
 * the disabled state and the missing-address message flow one way, from the field into the view.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.binding.Bindings;

import uk.co.pelmedor.desktop.crmshell.model.form.GasMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.skins.GasMeterSelectionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class GasMeterSelectionFieldFactory extends SingleFieldFactory<GasMeterSelectionField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, GasMeterSelectionField field) {
        var view = factory.getShell().getInstance(GasMeterSelectionView.class);
        // Binding first overwrites the view's selection with the field's current list. After that,
        // changes on either side are copied to the other.
        Bindings.bindContentBidirectional(view.getSelectedMeters(), field.getValue());

        view.addressProperty().bind(field.addressProperty());
        view.disableProperty().bind(field.disabledProperty());
        view.showAddressMissingErrorMessageProperty().bind(field.showAddressMissingErrorMessageProperty());

        return FieldView.create().withLabel(createLabel(field)).withNode(view);
    }
}
