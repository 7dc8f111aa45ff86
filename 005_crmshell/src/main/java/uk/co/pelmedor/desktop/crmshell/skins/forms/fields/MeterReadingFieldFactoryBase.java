/*
 * Shared builder for meter reading fields. It links a register container's readings, previously
 * existing readings and multipliers to the field's lists with two-way content bindings, and lets
 * the field drive the disabled state and the reference date. It adds a validation check only for
 * required fields. Subclasses call it with a new container for their reading type.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.binding.Bindings;

import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.MeterReadingField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterViewContainer;

public abstract class MeterReadingFieldFactoryBase<T extends Field<?, ?>> extends SingleFieldFactory<T> {

    /**
     * The method's own T shadows the class's T. Here it is the reading type, which ties the
     * field's readings to the container's element type.
     */
    protected <T extends MeterReading> FieldView createMeterReadingField(FieldViewFactory factory, MeterReadingField<T,?> field, MeterRegisterViewContainer<T> meterRegisterView) {
        // Each content binding first replaces the container's list with the field's list, so
        // readings the field already holds show up when the view opens.
        Bindings.bindContentBidirectional(meterRegisterView.getReadings(), field.getValue());

        Bindings.bindContentBidirectional(meterRegisterView.getAlreadyExistingMeterReadings(), field.getPreviousMeterReadings());
        Bindings.bindContentBidirectional(meterRegisterView.getMultipliers(), field.getMultipliers());
        meterRegisterView.setUserData(FieldDescription.of(field));

        meterRegisterView.disableProperty().bind(field.disabledProperty());
        meterRegisterView.referenceDateProperty().bind(field.referenceDateProperty());

        // Optional fields get no check, so this method never reports the container's isValid
        // result for them.
        if (field.isRequired()) {
            // The check reruns when the container's readings property changes and reports an error
            // whenever the container's isValid returns false.
            factory.getValidator().createCheck()
                .dependsOn(field.getId(), meterRegisterView.readingsProperty())
                .immediateClear()
                .decorates(meterRegisterView)
                .withMethod(ctx -> {
                    if (! meterRegisterView.isValid()) {
                        ctx.error("Invalid Readings");
                    }
                });
        }

        return FieldView.create().withLabel(createLabel(field)).withNode(meterRegisterView);
    }
}
