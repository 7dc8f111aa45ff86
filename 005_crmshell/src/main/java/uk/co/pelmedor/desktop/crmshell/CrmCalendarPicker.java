package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.CalendarPicker;
import com.dlsc.gemsfx.CalendarView;
import com.dlsc.gemsfx.CustomComboBox;

/**
 * Calendar picker with the button on the left that uses the CRM calendar view.
 */
public class CrmCalendarPicker extends CalendarPicker {

    public CrmCalendarPicker() {
        getStyleClass().add("crm-calendar-picker");
        setButtonDisplay(CustomComboBox.ButtonDisplay.LEFT);
        setFocusTraversable(false);
    }

    /**
     * Returns a new view on every call, so callers get a different instance each time.
     */
    @Override
    public CalendarView getCalendarView() {
        return new CrmCalendarView();
    }
}
