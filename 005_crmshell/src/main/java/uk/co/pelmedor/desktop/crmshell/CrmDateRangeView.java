/*
 * A date range view whose start and end calendars are two separate CrmCalendarView instances, each
 * created on first request and returned again on later calls.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.CalendarView;
import com.dlsc.gemsfx.daterange.DateRangeView;

import org.jetbrains.annotations.NotNull;

public class CrmDateRangeView extends DateRangeView {

    public CrmDateRangeView() {
        getStyleClass().add("crm-date-range-view");
    }

    private CrmCalendarView startCalendarView;

    @Override
    public CalendarView getStartCalendarView() {
        if (startCalendarView == null) {
            startCalendarView = createCrmCalendarView();
        }

        return startCalendarView;
    }

    private CrmCalendarView endCalendarView;

    @Override
    public CalendarView getEndCalendarView() {
        if (endCalendarView == null) {
            endCalendarView = createCrmCalendarView();
        }

        return endCalendarView;
    }

    /**
     * Each call returns a new view, so the start and end calendars never share a selection.
     */
    @NotNull
    private CrmCalendarView createCrmCalendarView() {
        return new CrmCalendarView();
    }
}
