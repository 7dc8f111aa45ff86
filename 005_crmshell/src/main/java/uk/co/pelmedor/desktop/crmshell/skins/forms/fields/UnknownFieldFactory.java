/*
 * Shows a fixed placeholder text in place of an input for an UnknownField, while still giving it
 * the usual field label, so the form lays out without a working control for that field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.crmshell.model.form.UnknownField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class UnknownFieldFactory extends SingleFieldFactory<UnknownField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, UnknownField field) {
        Label label = new Label("-------------- UNKNOWN FIELD --------------");

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(label);
    }
}
