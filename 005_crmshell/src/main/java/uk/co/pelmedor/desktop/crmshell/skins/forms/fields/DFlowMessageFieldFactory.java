/*
 * Builds a message area for a form field and keeps the form's resolved-value map updated with its
 * text under the field id.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.InvalidationListener;

import uk.co.pelmedor.desktop.crmshell.DFlowMessageArea;
import uk.co.pelmedor.desktop.crmshell.model.form.DFlowMessageField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class DFlowMessageFieldFactory extends SingleFieldFactory<DFlowMessageField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final DFlowMessageField field) {

        final DFlowMessageArea messageArea = new DFlowMessageArea();
        messageArea.setUserData(FieldDescription.of(field));
        messageArea.setEditable(field.isEditable());
        messageArea.setPrefRowCount(field.getNumberOfRows());

        // keep the resolved value of this field in sync with the message text
        messageArea.textProperty().addListener((InvalidationListener) it -> fieldViewFactory.getPageView()
                .getFormView()
                .getFieldIdToResolvedValueMap()
                .put(field.getId(), messageArea.getText()));

        // The text first takes the field's current value, then edits flow back to the field.
        messageArea.textProperty().bindBidirectional(field.valueProperty());

        field.getPromptText().ifPresent(messageArea::setPromptText);
        messageArea.setId(field.getId());
        messageArea.disableProperty().bind(field.disabledProperty());

        return FieldView.create()
                .withNode(messageArea)
                .withLabel(createLabel(field));
    }
}
