// Stand-in for the maker's CreateCalendarEntryRequest model (uk.co.pelmedor.crm.calendar.management.model).
package uk.co.pelmedor.crm.calendar.management.model;

import java.time.LocalDateTime;
import uk.co.pelmedor.crm.event.management.model.Owner;

public class CreateCalendarEntryRequest {
    private Owner owner;
    private String calendarItemType;
    private LocalDateTime dateTime;

    public CreateCalendarEntryRequest(Owner owner, String calendarItemType, LocalDateTime dateTime) {
        this.owner = owner;
        this.calendarItemType = calendarItemType;
        this.dateTime = dateTime;
    }
}
