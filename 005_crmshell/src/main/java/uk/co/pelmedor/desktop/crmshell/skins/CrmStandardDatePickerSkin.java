/*
 * Replaces the stock DatePicker popup with a CrmCalendarView whose selected date is bound both
 * ways to the picker's value. Any change to that date, whether from a pick or from the picker's
 * value, hides the popup.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.skin.DatePickerSkin;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarView;
import uk.co.pelmedor.desktop.crmshell.CrmStandardDatePicker;

public class CrmStandardDatePickerSkin extends DatePickerSkin {

    private final CrmCalendarView calendarView = new CrmCalendarView();

    public CrmStandardDatePickerSkin(CrmStandardDatePicker picker) {
        super(picker);

        calendarView.getSelectionModel().selectedDateProperty().bindBidirectional(picker.valueProperty());
        calendarView.getSelectionModel().selectedDateProperty().addListener((InvalidationListener) observable -> hide());
    }

    @Override
    public Node getPopupContent() {
        // The superclass still builds its own popup content, but that content is discarded and the
        // custom calendar is returned instead.
        super.getPopupContent();
        return calendarView;
    }
}
