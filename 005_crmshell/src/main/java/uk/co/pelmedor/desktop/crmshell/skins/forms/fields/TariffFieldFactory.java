/*
 * Gets a tariff picker from the shell, hands it the field and the current section view, and binds
 * its selected tariff two ways to the field's value so that either side updates the other.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.TariffField;
import uk.co.pelmedor.desktop.crmshell.skins.TariffSelectionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class TariffFieldFactory extends SingleFieldFactory<TariffField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, TariffField field) {
        TariffSelectionView view = factory.getShell().getInstance(TariffSelectionView.class);
        view.setField(field);
        view.setSectionView(factory.getSectionView());
        view.selectedTariffProperty().bindBidirectional(field.valueProperty());
        view.disableProperty().bind(field.disabledProperty());
        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(view);
    }
}
