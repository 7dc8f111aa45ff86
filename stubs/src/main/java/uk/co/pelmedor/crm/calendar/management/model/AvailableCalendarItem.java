// Stand-in for one item of the maker's AvailableCalendarItems answer (uk.co.pelmedor.crm.calendar.management.model).
package uk.co.pelmedor.crm.calendar.management.model;

import java.util.List;

public class AvailableCalendarItem {
    private CalendarItemType calenderItemType;
    private List<CalendarAction> actions;

    public CalendarItemType getCalenderItemType() {
        return calenderItemType;
    }

    public List<CalendarAction> getActions() {
        return actions;
    }
}
