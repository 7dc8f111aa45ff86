/*
 * JavaFX control that holds a YearMonth value, is drawn by YearMonthPickerSkin and is styled like
 * a text field.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.YearMonth;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.YearMonthPickerSkin;

public class YearMonthPicker extends Control {

    public YearMonthPicker() {
        // The text-field class lets existing text field styles apply alongside the picker's own
        // class.
        getStyleClass().addAll("text-field", "year-month-picker");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new YearMonthPickerSkin(this);
    }

    /**
     * Starts at the month that is current when the control is created.
     */
    private final ObjectProperty<YearMonth> value = new SimpleObjectProperty<>(this, "value", YearMonth.now());

    public YearMonth getValue() {
        return value.get();
    }

    public ObjectProperty<YearMonth> valueProperty() {
        return value;
    }

    public void setValue(YearMonth value) {
        this.value.set(value);
    }

}
