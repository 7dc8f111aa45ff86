/*
 * Builds the form view for an electricity meter selection field from a view the shell supplies.
 * The selected meters are kept in step with the field's value list in both directions. The
 * address, the disabled state and the missing-address message flow one way, from the field into
 * the view.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.binding.Bindings;

import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.skins.ElectricityMeterSelectionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class ElectricityMeterSelectionFieldFactory extends SingleFieldFactory<ElectricityMeterSelectionField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, ElectricityMeterSelectionField field) {
        var view = factory.getShell().getInstance(ElectricityMeterSelectionView.class);
        // Binding first overwrites the view's selection with the field's current list, so meters
        // the field already holds appear selected. After that, edits on either side are copied
        // across.
        Bindings.bindContentBidirectional(view.getSelectedMeters(), field.getValue());

        // These are one-way bindings, so setting these view properties directly while they are
        // bound would throw.
        view.addressProperty().bind(field.addressProperty());
        view.disableProperty().bind(field.disabledProperty());
        view.showAddressMissingErrorMessageProperty().bind(field.showAddressMissingErrorMessageProperty());

        return FieldView.create().withLabel(createLabel(field)).withNode(view);
    }
}
