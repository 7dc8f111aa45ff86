/*
 * A callback that builds the value editor for one property search row from the row's property
 * definition and operator. Each editor gets a listener that writes its current value back into the
 * row through setValue. Properties with fixed values get a combo box whatever their type.
 * Otherwise the property type, and for dates the operator, chooses the control. When the property
 * or operator is missing, or the operator needs no value, no editor is produced and null is
 * returned.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.IntegerNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.PropertyDefinition;
import uk.co.pelmedor.desktop.crmshell.model.SearchOperator;
import uk.co.pelmedor.desktop.crmshell.model.SearchValue;

public class PropertySearchEditorFactory implements Callback<PropertySearchItemView, Node> {

    @Override
    public Node call(PropertySearchItemView field) {
        PropertyDefinition property = field.getProperty();
        SearchOperator operator = field.getOperator();
        // Without both a property and an operator there is nothing to edit.
        if (property != null && operator != null) {
            // Operators that take no value get no editor.
            if (operator.isRequiredValue()) {
                // Fixed values take precedence over the type switch, so a fixed-value DATE
                // property also gets a combo.
                if (property.isFixedValues()) {
                    ComboBox<SearchValue> combo = new ComboBox<>();
                    combo.getItems().setAll(property.getFixedValues());
                    // The row receives the inner value of the chosen SearchValue, not the
                    // SearchValue itself.
                    combo.valueProperty().addListener(obs -> field.setValue(combo.getValue().getValue()));
                    return combo;
                }

                switch (property.getType()) {
                    case DATE:
                        // BETWEEN and NOT_BETWEEN need two dates and get a range picker; every
                        // other date operator gets a single date picker.
                        switch (operator) {
                            case BETWEEN:
                            case NOT_BETWEEN:
                                CrmDateRangePicker rangePicker = new CrmDateRangePicker();
                                rangePicker.valueProperty().addListener(obs -> field.setValue(rangePicker.getValue()));
                                return rangePicker;

                            default:
                                CrmCalendarPicker picker = new CrmCalendarPicker();
                                // Not editable, so a date can be chosen only through the calendar,
                                // not typed.
                                picker.setEditable(false);
                                picker.valueProperty().addListener(obs -> field.setValue(picker.getValue()));
                                return picker;
                        }
                    // No break is needed after DATE because both inner cases return.
                    case INTEGER:
                        IntegerNumberTextField numberField = new IntegerNumberTextField();
                        numberField.valueProperty().addListener(obs -> field.setValue(numberField.getValue()));
                        return numberField;
                    case DECIMAL:
                        DoubleNumberTextField decimalField = new DoubleNumberTextField();
                        decimalField.valueProperty().addListener(obs -> field.setValue(decimalField.getValue()));
                        return decimalField;
                    case YES_NO:
                        // Offers exactly the two Boolean values, and the chosen Boolean is stored
                        // as the search value.
                        ComboBox<Boolean> combo = new ComboBox<>();
                        combo.getItems().add(Boolean.TRUE);
                        combo.getItems().add(Boolean.FALSE);
                        combo.valueProperty().addListener(obs -> field.setValue(combo.getValue()));
                        return combo;
                    default:
                        // Any other type falls back to free text, and each text change updates the
                        // row's value.
                        TextField textField = new TextField();
                        textField.textProperty().addListener(obs -> field.setValue(textField.getText()));
                        return textField;
                }
            }
        }
        // Reached when the property or operator is null or the operator needs no value.
        return null;
    }
}
