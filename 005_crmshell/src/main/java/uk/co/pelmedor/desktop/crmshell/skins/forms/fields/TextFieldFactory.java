/*
 * Turns a text field into one of three controls: a read-only label with optional X-masking when
 * the field is masked, a wrapping text area when it is multi-line, or a single-line text field
 * otherwise. The two editable controls bind their text two ways to the field value and copy each
 * change into the form's resolved-value map. When the field has a regex and is editable, a
 * validator check is added that reports an error on the control whenever the value fails to match.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import java.util.Optional;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;
import uk.co.pelmedor.desktop.shell.controls.RegexTextArea;
import uk.co.pelmedor.desktop.shell.controls.RegexTextField;

public class TextFieldFactory extends SingleFieldFactory<TextField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, TextField field) {
        Node node;
        Optional<String> optionalRegex = field.getRegex();
        if (field.isMasked()) {
            // creating a label instead
            String value = field.getValue();
            if (StringUtils.isNotBlank(value)) {
                int maskCharacterCount = field.getMaskCharacterCount();

                // has some blackout characters defined?
                if (maskCharacterCount > 0) {
                    // The count is how many trailing characters stay visible. For "12345678" with
                    // a count of 4, replacements is 4 and the label reads XXXX5678. A count longer
                    // than the value, such as 5 for "123", makes replacements negative, so the
                    // whole value becomes XXX.
                    int replacements = value.length() - maskCharacterCount;
                    if (replacements < 0) {
                        replacements = value.length();
                    }
                    value = "X".repeat(replacements) + value.substring(replacements);
                }
                node = new Label(value);
            } else {
                node = new Label("");
            }
            ((Control) node).setUserData(FieldDescription.of(field));
            ((Control) node).getStyleClass().add("field-value-label");
        } else if (field.isMultiLine()) {
            RegexTextArea textArea = new RegexTextArea();
            textArea.setUserData(FieldDescription.of(field));
            optionalRegex.ifPresent(textArea::setRegex);
            textArea.setWrapText(true);
            textArea.setEditable(field.isEditable());
            textArea.setPrefRowCount(field.getNumberOfRows());
            // The listener is added before the two-way binding, so when the binding copies in the
            // field value and changes the text, that value also reaches the resolved-value map.
            textArea.textProperty().addListener(observable -> {
                String text = textArea.getText();
                factory.getPageView().getFormView().getFieldIdToResolvedValueMap().put(field.getId(), text);
            });
            textArea.textProperty().bindBidirectional(field.valueProperty());
            field.getPromptText().ifPresent(textArea::setPromptText);

            installVariableSubstitutions(factory, field, textArea);

            node = textArea;
        } else {
            // see if there is a regex on this field and validate it if there is
            RegexTextField textField = new RegexTextField();
            textField.setUserData(FieldDescription.of(field));
            optionalRegex.ifPresent(textField::setRegex);
            // Read-only single-line fields show a pencil-off icon on the right; the text area gets
            // no such icon.
            if (!field.isEditable()) {
                FontIcon icon = new FontIcon(MaterialDesign.MDI_PENCIL_OFF);
                textField.setRight(icon);
            }
            field.getPromptText().ifPresent(textField::setPromptText);
            textField.setEditable(field.isEditable());
            // As with the text area, this is added before the binding so the initial value is
            // recorded as well.
            textField.textProperty().addListener(observable -> {
                String text = textField.getText();
                factory.getPageView().getFormView().getFieldIdToResolvedValueMap().put(field.getId(), text);
            });
            textField.textProperty().bindBidirectional(field.valueProperty());
            field.getPromptText().ifPresent(textField::setPromptText);

            installVariableSubstitutions(factory, field, textField);

            node = textField;
        }

        // if there is a regex on the control then create a validator for it
        if (optionalRegex.isPresent() && field.isEditable()) {
            //noinspection OptionalGetWithoutIsPresent
            factory.getValidator().createCheck()
                    .dependsOn(field.getId(), field.valueProperty())
                    .immediateClear()
                    .decorates(node)
                    .withMethod(ctx -> {
                        // Null values skip the check. Pattern.matches needs the whole value to
                        // match, so the regex [0-9]{3} rejects 1234.
                        String value = ctx.get(field.getId());
                        if (value != null) {
                            if (!Pattern.matches(optionalRegex.get(), value)) {
                                // The message uses the field description when there is one;
                                // otherwise it shows the raw regex.
                                ctx.error(field.getDescription().map(s -> "Entered data does not match required format. " + s).orElseGet(() -> "REGEX Error (" + optionalRegex.get() + ")"));
                            }
                        }
                    });
        }

        ((Control) node).setId(field.getId());
        ((Control) node).disableProperty().bind(field.disabledProperty());

        // The id and the disabled binding set just above apply to all three shapes, the masked
        // label included; the casts rely on each branch assigning a Control.
        return FieldView.create()
                .withNode(node)
                .withLabel(createLabel(field));
    }
}
