/*
 * Builds a text box for an MPRN form field, with a validation check and a pencil-off icon when the
 * field is not editable. The box's text is bound to the field's value in both directions. Each
 * text change is also written into the form view's map of resolved values under the field's id, so
 * that map follows what the box shows.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.scene.Node;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.fields.MprnTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.MprnField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class MprnFieldFactory extends SingleFieldFactory<MprnField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, MprnField field) {
        final MprnTextField mprnTextField = new MprnTextField();
        mprnTextField.setUserData(FieldDescription.of(field));

        // A non-editable field shows the icon on the right side, and the box is made read-only
        // further down.
        if (! field.isEditable()) {
            Node graphics = new FontIcon(MaterialDesign.MDI_PENCIL_OFF);
            mprnTextField.setRight(graphics);
        }

        // The check depends on the field's value, which is bound to the box's text below, so it
        // reruns as the user types.
        factory.getValidator().createCheck()
            .dependsOn(field.getId(), field.valueProperty())
            .immediateClear()
            .decorates(mprnTextField)
            .withMethod(ctx -> {
                if (!mprnTextField.isValid()) {
                    ctx.error("Invalid MPRN");
                }
            });

        field.getPromptText().ifPresent(mprnTextField::setPromptText);
        mprnTextField.setEditable(field.isEditable());

        // The listener is added before the binding. When the binding copies a field value that
        // differs from the box's initial text, the listener fires and seeds the map.
        mprnTextField.textProperty().addListener(it ->
            factory.getPageView().getFormView().getFieldIdToResolvedValueMap().put(field.getId(), mprnTextField.getText()));

        mprnTextField.textProperty().bindBidirectional(field.valueProperty());
        field.getPromptText().ifPresent(mprnTextField::setPromptText);
        // The node id equals the field id, the same key used for the check and the resolved-value
        // map.
        mprnTextField.setId(field.getId());

        mprnTextField.disableProperty().bind(field.disabledProperty());

        return FieldView.create().withNode(mprnTextField).withLabel(createLabel(field));
    }
}
