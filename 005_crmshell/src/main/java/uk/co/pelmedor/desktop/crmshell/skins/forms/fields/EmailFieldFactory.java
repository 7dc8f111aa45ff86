/*
 * Creates an email input for an email form field and registers a validation check that flags an
 * address the control rejects. The control's email address is kept in sync with the field's value
 * in both directions. The field's disabled state drives the control, and prompt text is applied
 * only when the field has one.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.EmailField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;
import uk.co.pelmedor.desktop.crmshell.view.CrmEmailField;

public class EmailFieldFactory extends SingleFieldFactory<EmailField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, EmailField field) {
        var emailField = new CrmEmailField();
        // The description is set on both the control and its inner editor, so a lookup by user
        // data finds the field from either node.
        emailField.setUserData(FieldDescription.of(field));
        emailField.getEditor().setUserData(FieldDescription.of(field));

        // The node id equals the field id, the same key the validation check below is registered
        // under.
        emailField.setId(field.getId());

        emailField.setRequired(field.isRequired());
        emailField.emailAddressProperty().bindBidirectional(field.valueProperty());
        emailField.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(emailField::setPromptText);

        // The check watches the editor's raw text rather than the bound address, so it reruns on
        // each text change. Its verdict comes entirely from the control's own isValid.
        factory.getValidator().createCheck()
            .dependsOn(field.getId(), emailField.getEditor().textProperty())
            .immediateClear()
            .decorates(emailField)
            .withMethod(ctx -> {
                if (!emailField.isValid()) {
                    ctx.error("Invalid email address.");
                }
            });

        return FieldView.create().withLabel(createLabel(field)).withNode(emailField);
    }
}
