/*
 * Turns an email form field into a labelled view whose text and enabled state follow the model
 * field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.PayPalEmailField;
import uk.co.pelmedor.desktop.crmshell.skins.PaypalEmailView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class PayPalEmailFieldFactory extends SingleFieldFactory<PayPalEmailField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, PayPalEmailField field) {
        PaypalEmailView view = new PaypalEmailView();
        // Two-way binding, so typing updates the field value and a value set on the model later
        // shows in the view.
        view.textProperty().bindBidirectional(field.valueProperty());
        view.disableProperty().bind(field.disabledProperty());

        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(view);
    }

}
