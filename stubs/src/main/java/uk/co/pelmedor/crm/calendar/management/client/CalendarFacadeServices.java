// Stand-in for the maker's CalendarFacadeServices client (uk.co.pelmedor.crm.calendar.management.client).
package uk.co.pelmedor.crm.calendar.management.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.calendar.management.model.AvailableCalendarItems;
import uk.co.pelmedor.crm.calendar.management.model.AvailableCalendarItemsRequest;
import uk.co.pelmedor.crm.calendar.management.model.CreateCalendarEntryRequest;
import uk.co.pelmedor.crm.calendar.management.model.DeleteCalendarEntryRequest;

public interface CalendarFacadeServices {

    Call<AvailableCalendarItems> availableCalendarItems(AvailableCalendarItemsRequest request);

    Call<String> createCalendarEntry(CreateCalendarEntryRequest request);

    Call<String> deleteCalendarEntry(DeleteCalendarEntryRequest request);
}
