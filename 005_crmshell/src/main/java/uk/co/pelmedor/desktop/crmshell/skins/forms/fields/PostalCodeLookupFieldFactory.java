/*
 * Turns a postal code lookup field into a labelled lookup view whose selected address and disabled
 * state follow the model field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.PostalCodeLookupField;
import uk.co.pelmedor.desktop.crmshell.skins.PostalCodeLookupView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class PostalCodeLookupFieldFactory extends SingleFieldFactory<PostalCodeLookupField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, PostalCodeLookupField field) {
        // The view is obtained from the shell's getInstance, not built with a constructor like the
        // other views here.
        PostalCodeLookupView view = factory.getShell().getInstance(PostalCodeLookupView.class);
        // The selected address and the field value stay in sync in both directions.
        view.selectedAddressProperty().bindBidirectional(field.valueProperty());
        view.disableProperty().bind(field.disabledProperty());

        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(view);
    }

}
