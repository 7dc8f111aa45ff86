/*
 * Shows a time field as a full-width TimePicker. Its time is bound two ways to the field's value,
 * its disabled state follows the field, and the field's prompt text is applied when one is set.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import com.dlsc.gemsfx.TimePicker;

import uk.co.pelmedor.desktop.crmshell.model.form.TimeField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class TimeFieldFactory extends SingleFieldFactory<TimeField> {
    @Override
    public FieldView createFieldView(FieldViewFactory factory, TimeField field) {
        TimePicker timePicker = new TimePicker();
        timePicker.setUserData(FieldDescription.of(field));
        timePicker.setMaxWidth(Double.MAX_VALUE);
        timePicker.setId(field.getId());
        timePicker.timeProperty().bindBidirectional(field.valueProperty());
        timePicker.disableProperty().bind(field.disabledProperty());
        // A field with no prompt text leaves the picker's prompt unset.
        field.getPromptText().ifPresent(timePicker::setPromptText);

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(timePicker);
    }
}
