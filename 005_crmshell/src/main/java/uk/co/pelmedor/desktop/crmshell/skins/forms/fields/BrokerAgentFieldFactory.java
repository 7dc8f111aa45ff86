/*
 * Builds the broker agent search field for a form: the control comes from the shell, stretches to
 * full width, carries the field's id and description, and syncs its selection two ways with the
 * field value. The field may also supply a string converter and a prompt text that override the
 * control's defaults.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.util.StringConverter;

import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.desktop.crmshell.model.form.BrokerAgentField;
import uk.co.pelmedor.desktop.crmshell.search.BrokerAgentSearchField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class BrokerAgentFieldFactory extends SingleFieldFactory<BrokerAgentField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final BrokerAgentField field) {

        final BrokerAgentSearchField brokerAgentSearchField =
                fieldViewFactory.getShell().getInstance(BrokerAgentSearchField.class);
        brokerAgentSearchField.setUserData(FieldDescription.of(field));
        brokerAgentSearchField.setMaxWidth(Double.MAX_VALUE);
        // The node id mirrors the field id so the control can be found by lookup or styled by id.
        brokerAgentSearchField.setId(field.getId());
        // Binding starts by copying the field's value into the selection, so a preset agent shows
        // up immediately.
        brokerAgentSearchField.selectedItemProperty().bindBidirectional(field.valueProperty());
        brokerAgentSearchField.disableProperty().bind(field.disabledProperty());
        // making sure that everything except for the actual drop down is highlighted as invalid
        brokerAgentSearchField.getEditor().setUserData(FieldDescription.of(field));
        // A null converter leaves the search field's own converter in place; only a non-null one
        // replaces it.
        final StringConverter<BrokerAgent> converter = field.getConverter();
        if (converter != null) {
            brokerAgentSearchField.setConverter(converter);
        }
        field.getPromptText().ifPresent(brokerAgentSearchField::setPromptText);

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(brokerAgentSearchField);
    }
}
