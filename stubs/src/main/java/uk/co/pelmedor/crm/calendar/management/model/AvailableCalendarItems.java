// Stand-in for the answer of the maker's calendar facade to AvailableCalendarItemsRequest (uk.co.pelmedor.crm.calendar.management.model).
package uk.co.pelmedor.crm.calendar.management.model;

import java.util.ArrayList;
import java.util.List;

public class AvailableCalendarItems {
    private List<AvailableCalendarItem> items = new ArrayList<>();

    public List<AvailableCalendarItem> getItems() {
        return items;
    }
}
