// Stand-in for the maker's AvailableCalendarItemsRequest model (uk.co.pelmedor.crm.calendar.management.model).
package uk.co.pelmedor.crm.calendar.management.model;

import java.time.LocalDate;
import uk.co.pelmedor.crm.event.management.model.Owner;

public class AvailableCalendarItemsRequest {
    private Owner owner;
    private LocalDate date;

    public AvailableCalendarItemsRequest(Owner owner, LocalDate date) {
        this.owner = owner;
        this.date = date;
    }
}
