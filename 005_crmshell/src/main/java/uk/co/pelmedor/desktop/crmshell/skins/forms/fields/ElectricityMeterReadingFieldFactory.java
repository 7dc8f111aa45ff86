/*
 * Turns an electricity meter reading field into a labelled form view by handing it to the shared
 * meter-reading builder in the base class, which does all binding and validation.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterReadingField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterViewContainer;

public class ElectricityMeterReadingFieldFactory extends MeterReadingFieldFactoryBase<ElectricityMeterReadingField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, ElectricityMeterReadingField field) {
        // A new container is made on each call, so each view gets its own register lists and
        // bindings.
        return createMeterReadingField(factory, field, new MeterRegisterViewContainer<>());
    }
}
