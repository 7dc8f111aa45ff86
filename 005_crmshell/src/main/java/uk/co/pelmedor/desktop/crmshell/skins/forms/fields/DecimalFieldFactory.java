/*
 * Builds a numeric input for a decimal field, choosing the text field subtype from the field's
 * optional unit. The factory then applies a style class, the field description, the disabled
 * binding, an optional prompt text and an optional fraction digit count, and binds the value two
 * ways last.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import java.util.Currency;
import java.util.Optional;

import uk.co.pelmedor.desktop.crmshell.fields.CurrencyNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.KwhNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.PencePerKwhNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.PercentageNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class DecimalFieldFactory extends SingleFieldFactory<DecimalField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final DecimalField field) {

        final DoubleNumberTextField numberField = createDecimalField(field);
        numberField.getStyleClass().add("decimal-number-field");
        numberField.setUserData(FieldDescription.of(field));
        numberField.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(numberField::setPromptText);
        // A null fraction digit count leaves the control's own default in place.
        if (field.getFractionDigits() != null) {
            numberField.setFractionDigits(field.getFractionDigits());
        }
        // The value is bound only after styling, prompt and fraction digits are set, so the
        // field's value arrives in a fully configured control.
        numberField.valueProperty().bindBidirectional(field.valueProperty());

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(numberField);
    }

    /**
     * Picks the control for the unit: EURO and POUNDS give currency fields for the ISO codes EUR
     * and GBP, KWH, PENCE_PER_KWH and PERCENTAGE give their own field types, and any other unit or
     * a missing unit gives a plain DoubleNumberTextField.
     */
    private DoubleNumberTextField createDecimalField(final DecimalField field) {
        final DoubleNumberTextField doubleNumberField;
        final Optional<DecimalField.Unit> optional = field.getUnit();
        if (optional.isPresent()) {
            final DecimalField.Unit unit = optional.get();
            switch (unit) {
                case EURO -> doubleNumberField = new CurrencyNumberTextField(Currency.getInstance("EUR"));
                case POUNDS -> doubleNumberField = new CurrencyNumberTextField(Currency.getInstance("GBP"));
                case KWH -> doubleNumberField = new KwhNumberTextField();
                case PENCE_PER_KWH -> doubleNumberField = new PencePerKwhNumberTextField();
                case PERCENTAGE -> doubleNumberField = new PercentageNumberTextField();
                default -> doubleNumberField = new DoubleNumberTextField();
            }
        } else {
            doubleNumberField = new DoubleNumberTextField();
        }
        return doubleNumberField;
    }
}
