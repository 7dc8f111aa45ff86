/*
 * Shows a sort code field either as a read-only label when it is masked, or as an editable
 * SortCodeView whose value is bound two ways to the field's value.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.payment.management.service.model.SortCode;
import uk.co.pelmedor.desktop.crmshell.model.form.SortCodeField;
import uk.co.pelmedor.desktop.crmshell.skins.SortCodeView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class SortCodeFieldFactory extends SingleFieldFactory<SortCodeField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, SortCodeField field) {
        Node node;
        if (field.isMasked()) {
            SortCode value = field.getValue();
            if (value != null) {
                // Any positive mask count hides the first two pairs, whatever its size: for pairs
                // 12, 34 and 56 the label reads XX-XX-56. A count of zero shows all three pairs,
                // as 12 - 34 - 56.
                if (field.getMaskCharacterCount() > 0) {
                    // Masking needs all three pairs, so a blank pair in any position shows the
                    // incomplete message instead.
                    if (StringUtils.isBlank(value.getPair1()) || StringUtils.isBlank(value.getPair2()) || StringUtils.isBlank(value.getPair3())) {
                        node = new Label("Incomplete sort code");
                    } else {
                        node = new Label("XX-XX-" + value.getPair3());
                    }
                } else {
                    node = new Label(value.getPair1() + " - " + value.getPair2() + " - " + value.getPair3());
                }
            } else {
                // A field with no value at all gets a dash placeholder.
                node = new Label("---");
            }
            ((Control) node).getStyleClass().add("field-value-label");

        } else {
            SortCodeView sortCodeView = new SortCodeView();
            sortCodeView.valueProperty().bindBidirectional(field.valueProperty());
            sortCodeView.disableProperty().bind(field.disabledProperty());
            node = sortCodeView;
        }

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(node);
    }
}
