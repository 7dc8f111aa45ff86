/*
 * A date control with its own skin that keeps its value in a property named "date", which starts
 * at the current day.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.CrmDateLabelSkin;

public class CrmDateLabel extends CrmDateControl {

    public CrmDateLabel() {
        getStyleClass().add("crm-date-label");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CrmDateLabelSkin(this);
    }

    /**
     * LocalDate.now() is read once, when the label is created, so a label left open past midnight
     * keeps the earlier day.
     */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date", LocalDate.now());

    @Override
    public LocalDate getValue() {
        return date.get();
    }

    @Override
    public ObjectProperty<LocalDate> valueProperty() {
        return date;
    }

    @Override
    public void setValue(LocalDate date) {
        this.date.set(date);
    }
}
