/*
 * Creates a long number text box for a long form field and wraps it with a label. The value binds
 * in both directions, the disabled state follows the field one way, and prompt text is applied
 * only when present. No validation check is registered.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.fields.LongNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.LongField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class LongFieldFactory extends SingleFieldFactory<LongField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, LongField field) {
        final LongNumberTextField customTextField = new LongNumberTextField();
        // The field description in user data lets code that holds only the node find the form
        // field behind it.
        customTextField.setUserData(FieldDescription.of(field));
        customTextField.valueProperty().bindBidirectional(field.valueProperty());
        customTextField.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(customTextField::setPromptText);

        return FieldView.create().withLabel(createLabel(field)).withNode(customTextField);
    }
}
