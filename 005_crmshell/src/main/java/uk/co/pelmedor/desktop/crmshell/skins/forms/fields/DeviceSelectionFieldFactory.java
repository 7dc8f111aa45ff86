/*
 * Builds a combo box that selects a device for a form field. Its items mirror the field's device
 * list and its selection is bound two ways to the field's value.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ComboBox;

import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.desktop.crmshell.model.form.DeviceSelectionField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class DeviceSelectionFieldFactory extends SingleFieldFactory<DeviceSelectionField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final DeviceSelectionField field) {

        final ComboBox<Device> comboBox = new ComboBox<>();
        comboBox.setUserData(FieldDescription.of(field));
        comboBox.setMaxWidth(Double.MAX_VALUE);
        // Devices are shown by their name.
        comboBox.setConverter(new SimpleStringConverter<>(item -> item.getName(), ""));
        comboBox.valueProperty().bindBidirectional(field.valueProperty());
        comboBox.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(comboBox::setPromptText);
        // bindContent copies the field's devices into the combo items and keeps them in step one
        // way, so items must be changed through the field's list; direct edits to the items would
        // be replaced on the next change.
        Bindings.bindContent(comboBox.getItems(), field.getDevices());

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(comboBox);
    }
}
