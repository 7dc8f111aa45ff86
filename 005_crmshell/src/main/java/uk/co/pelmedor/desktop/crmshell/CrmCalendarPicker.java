/*
 * A calendar picker with its own style class, its button on the left and no focus traversal. Its
 * calendar view is a CrmCalendarView rather than the default one.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.CalendarPicker;
import com.dlsc.gemsfx.CalendarView;
import com.dlsc.gemsfx.CustomComboBox;

public class CrmCalendarPicker extends CalendarPicker {

    public CrmCalendarPicker() {
        getStyleClass().add("crm-calendar-picker");
        setButtonDisplay(CustomComboBox.ButtonDisplay.LEFT);
        setFocusTraversable(false);
    }

    private CrmCalendarView crmCalendarView;

    /**
     * Returns the same view on every call, created on first use.
     */
    @Override
    public CalendarView getCalendarView() {
        if (crmCalendarView == null) {
            crmCalendarView = new CrmCalendarView();
        }
        return crmCalendarView;
    }
}
