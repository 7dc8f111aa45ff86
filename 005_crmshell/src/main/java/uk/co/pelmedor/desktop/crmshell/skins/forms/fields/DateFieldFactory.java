/*
 * Builds a calendar picker for a date field, stretched to full width and identified by the field's
 * id. Its value is bound two ways to the field and its disabled state follows the field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class DateFieldFactory extends SingleFieldFactory<DateField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final DateField field) {

        final CrmCalendarPicker datePicker = new CrmCalendarPicker();
        datePicker.setUserData(FieldDescription.of(field));
        // making sure that everything except for the actual drop down is highlighted as invalid
        datePicker.getEditor().setUserData(FieldDescription.of(field));
        datePicker.setMaxWidth(Double.MAX_VALUE);
        datePicker.setId(field.getId());
        // The picker first shows the field's current date, and picks made later are written back
        // to the field.
        datePicker.valueProperty().bindBidirectional(field.valueProperty());
        datePicker.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(datePicker::setPromptText);

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(datePicker);
    }
}
