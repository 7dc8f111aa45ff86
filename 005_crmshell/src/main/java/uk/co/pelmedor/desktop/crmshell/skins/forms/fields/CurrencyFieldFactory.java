/*
 * Builds a currency input for a currency field: the amount is bound two ways to the field's value,
 * the currency and the disabled state follow the field one way, and an optional prompt text is
 * applied.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.fields.CurrencyNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.CurrencyField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class CurrencyFieldFactory extends SingleFieldFactory<CurrencyField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final CurrencyField field) {

        final CurrencyNumberTextField numberField = new CurrencyNumberTextField();
        numberField.setUserData(FieldDescription.of(field));
        numberField.valueProperty().bindBidirectional(field.valueProperty());
        // The currency is bound one way, so the model decides the currency and the control cannot
        // change it.
        numberField.currencyProperty().bind(field.currencyProperty());
        numberField.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(numberField::setPromptText);

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(numberField);
    }
}
