/*
 * Shows a credit card number either as a read-only label with its leading characters masked by
 * "X", or, when the field is not masked, as an editable CreditCardNumberView bound to the field's
 * value.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.model.form.CreditCardNumberField;
import uk.co.pelmedor.desktop.crmshell.skins.CreditCardNumberView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class CreditCardNumberFieldFactory extends SingleFieldFactory<CreditCardNumberField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final CreditCardNumberField field) {

        final Node node;
        if (field.isMasked()) {
            // The label is built once from the current value and does not follow later changes to
            // the field.
            String value = field.getValue();
            if (StringUtils.isNotBlank(value)) {
                // Masks everything but the last getMaskCharacterCount characters: a 16-character
                // value with a count of 4 gives 12 replacements, so "1234567890123456" becomes
                // "XXXXXXXXXXXX3456".
                int replacements = value.length() - field.getMaskCharacterCount();
                // A count larger than the length would make replacements negative, so the whole
                // value is masked instead, e.g. a length of 3 with a count of 4 gives "XXX".
                if (replacements < 0) {
                    replacements = value.length();
                }
                final String mask = "X".repeat(replacements);
                value = mask + value.substring(replacements);
                node = new Label(value);
            } else {
                node = new Label("");
            }
            node.getStyleClass().add("field-value-label");
        } else {
            final CreditCardNumberView creditCardNumberView = new CreditCardNumberView();
            creditCardNumberView.numberProperty().bindBidirectional(field.valueProperty());
            creditCardNumberView.disableProperty().bind(field.disabledProperty());
            node = creditCardNumberView;
        }

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(node);
    }
}
