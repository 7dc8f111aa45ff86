/*
 * Builds the form view for a PCD selection field from a view the shell supplies. The field's info
 * list feeds the view's items one way, and the selected info is kept in sync with the field's
 * value in both directions. The field's disabled state drives the view.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.binding.Bindings;

import uk.co.pelmedor.desktop.crmshell.model.form.PCDSelectionField;
import uk.co.pelmedor.desktop.crmshell.skins.PCDSelectionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class PCDSelectionFieldFactory extends SingleFieldFactory<PCDSelectionField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, PCDSelectionField field) {
        PCDSelectionView view = factory.getShell().getInstance(PCDSelectionView.class);
        // One-way content binding: the view's items are replaced by the field's list and follow
        // its later changes.
        Bindings.bindContent(view.getItems(), field.getPcdInfos());
        view.selectedPCDInfoProperty().bindBidirectional(field.valueProperty());

        view.disableProperty().bind(field.disabledProperty());

        return FieldView.create().withLabel(createLabel(field)).withNode(view);
    }
}
