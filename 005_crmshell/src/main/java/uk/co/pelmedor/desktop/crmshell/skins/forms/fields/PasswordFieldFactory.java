/*
 * Wraps a password form field in a JavaFX password box. The box's text is kept in sync with the
 * field's value in both directions, and the field's disabled state drives the box. No prompt text
 * or validation check is set up here.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.PasswordField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class PasswordFieldFactory extends SingleFieldFactory<PasswordField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, PasswordField field) {
        // The fully qualified name tells the JavaFX control apart from the form model class with
        // the same simple name.
        javafx.scene.control.PasswordField passwordField = new javafx.scene.control.PasswordField();
        passwordField.setUserData(FieldDescription.of(field));
        passwordField.setId(field.getId());
        passwordField.textProperty().bindBidirectional(field.valueProperty());
        passwordField.disableProperty().bind(field.disabledProperty());

        return FieldView.create().withLabel(createLabel(field)).withNode(passwordField);
    }
}
