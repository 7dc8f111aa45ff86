/*
 * Turns a product type selection field into a full-width combo box. The choices, the selection and
 * the disabled state all come from the model field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ComboBox;

import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.desktop.crmshell.model.form.ProductTypeSelectionField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class ProductTypeSelectionFieldFactory extends SingleFieldFactory<ProductTypeSelectionField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, ProductTypeSelectionField field) {
        ComboBox<ProductType> comboBox = new ComboBox<>();

        comboBox.setUserData(FieldDescription.of(field));
        comboBox.setMaxWidth(Double.MAX_VALUE);
        // Each product type is displayed by its getName.
        comboBox.setConverter(new SimpleStringConverter<>(ProductType::getName, ""));

        field.getPromptText().ifPresent(comboBox::setPromptText);

        comboBox.valueProperty().bindBidirectional(field.valueProperty());
        comboBox.disableProperty().bind(field.disabledProperty());

        // bindContent copies the field's product types into the items and keeps the items
        // mirroring later changes to that list, so options are changed on the model list rather
        // than on the combo box.
        Bindings.bindContent(comboBox.getItems(), field.getProductTypes());

        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(comboBox);
    }

}
