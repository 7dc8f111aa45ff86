/*
 * JavaFX control that holds a YearMonth value and is drawn by YearMonthViewSkin; unlike the
 * picker, it carries only its own style class.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.YearMonth;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.YearMonthViewSkin;

public class YearMonthView extends Control {

    public YearMonthView() {
        getStyleClass().add("year-month-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new YearMonthViewSkin(this);
    }

    /**
     * Defaults to the month current at construction time, so a new view never starts without a
     * value.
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
