/*
 * Creates an integer number text box for an integer form field. Its value is kept in sync with the
 * field in both directions, its disabled state follows the field, and prompt text is set only when
 * the field has one. Unlike the email and MPRN factories, it registers no validation check.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.fields.IntegerNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.IntegerField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class IntegerFieldFactory extends SingleFieldFactory<IntegerField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, IntegerField field) {
        final IntegerNumberTextField customTextField = new IntegerNumberTextField();
        customTextField.setUserData(FieldDescription.of(field));
        customTextField.valueProperty().bindBidirectional(field.valueProperty());
        customTextField.disableProperty().bind(field.disabledProperty());
        // An absent prompt text leaves the control's default prompt untouched.
        field.getPromptText().ifPresent(customTextField::setPromptText);

        return FieldView.create().withLabel(createLabel(field)).withNode(customTextField);
    }
}
