/*
 * Turns a gas meter reading field into a labelled form view by passing it, with a fresh register
 * container, to the shared meter-reading builder in the base class.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.GasMeterReadingField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterViewContainer;

public class GasMeterReadingFieldFactory extends MeterReadingFieldFactoryBase<GasMeterReadingField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, GasMeterReadingField field) {
        // The container's element type is inferred from the field's reading type through the base
        // method's signature.
        return createMeterReadingField(factory, field, new MeterRegisterViewContainer<>());
    }
}
