// Stand-in for the maker's DeleteCalendarEntryRequest model (uk.co.pelmedor.crm.calendar.management.model).
package uk.co.pelmedor.crm.calendar.management.model;

import uk.co.pelmedor.crm.event.management.model.Owner;

public class DeleteCalendarEntryRequest {
    private Owner owner;
    private String entryId;

    public DeleteCalendarEntryRequest(Owner owner, String entryId) {
        this.owner = owner;
        this.entryId = entryId;
    }
}
