/*
 * A date picker with its own style class and skin that focus traversal skips. Its prompt shows
 * today's date as formatted by the converter, computed once at construction.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.LocalDate;

import javafx.scene.control.DatePicker;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.CrmStandardDatePickerSkin;

public class CrmStandardDatePicker extends DatePicker {

    public CrmStandardDatePicker() {
        getStyleClass().add("crm-date-picker");
        setFocusTraversable(false);
        setPromptText("Format: " + getConverter().toString(LocalDate.now()));

    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CrmStandardDatePickerSkin(this);
    }
}
