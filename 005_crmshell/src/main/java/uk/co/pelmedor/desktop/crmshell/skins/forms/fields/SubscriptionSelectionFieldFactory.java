/*
 * Shows a subscription field as a full-width combo box. Its items track the field's subscription
 * list, and its selection is bound two ways to the field's value.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ComboBox;

import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.model.form.SubscriptionSelectionField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class SubscriptionSelectionFieldFactory extends SingleFieldFactory<SubscriptionSelectionField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, SubscriptionSelectionField field) {
        ComboBox<Subscription> comboBox = new ComboBox<>();
        comboBox.setUserData(FieldDescription.of(field));
        comboBox.setMaxWidth(Double.MAX_VALUE);
        // Each subscription is shown by its product name.
        comboBox.setConverter(new SimpleStringConverter<>(Product::getName, ""));
        comboBox.valueProperty().bindBidirectional(field.valueProperty());
        comboBox.disableProperty().bind(field.disabledProperty());

        // bindContent copies the field's list into the combo's items and keeps them updated after
        // each change to that list; changes flow only from the field to the combo.
        Bindings.bindContent(comboBox.getItems(), field.getSubscriptions());

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(comboBox);
    }
}
