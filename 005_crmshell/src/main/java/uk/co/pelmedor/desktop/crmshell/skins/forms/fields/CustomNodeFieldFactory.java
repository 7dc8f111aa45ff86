/*
 * Passes the node supplied by the field through unchanged as the view's control, adding only the
 * optional label.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.CustomNodeField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class CustomNodeFieldFactory extends SingleFieldFactory<CustomNodeField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final CustomNodeField field) {

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(field.getNode());
    }
}
