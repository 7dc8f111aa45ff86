/*
 * Builds a search field for selecting a broker agent company, keeps its selected item in two-way
 * sync with the field value, and takes its disabled state one way from the field. The control is
 * created by the shell, tagged with the field description and the field's id, and stretches to the
 * available width.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.BrokerAgentCompanyField;
import uk.co.pelmedor.desktop.crmshell.search.BrokerAgentCompanySearchField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class BrokerAgentCompanyFieldFactory extends SingleFieldFactory<BrokerAgentCompanyField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final BrokerAgentCompanyField field) {

        final BrokerAgentCompanySearchField brokerAgentCompanySearchField =
                fieldViewFactory.getShell().getInstance(BrokerAgentCompanySearchField.class);
        brokerAgentCompanySearchField.setUserData(FieldDescription.of(field));
        // Removes the width cap so the search field can grow to fill its form cell.
        brokerAgentCompanySearchField.setMaxWidth(Double.MAX_VALUE);
        // Using the field's id as the node id lets lookups and CSS address this control.
        brokerAgentCompanySearchField.setId(field.getId());
        // The selection first takes the field's current value, then changes flow in both
        // directions.
        brokerAgentCompanySearchField.selectedItemProperty().bindBidirectional(field.valueProperty());
        brokerAgentCompanySearchField.disableProperty().bind(field.disabledProperty());
        // making sure that everything except for the actual drop down is highlighted as invalid
        brokerAgentCompanySearchField.getEditor().setUserData(FieldDescription.of(field));
        // Prompt text is set only when the field defines one; otherwise the control keeps its own
        // default.
        field.getPromptText().ifPresent(brokerAgentCompanySearchField::setPromptText);

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(brokerAgentCompanySearchField);
    }
}
