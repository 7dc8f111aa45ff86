// Stand-in for the maker's CalendarServices client (uk.co.pelmedor.crm.calendar.management.client).
package uk.co.pelmedor.crm.calendar.management.client;

import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.event.management.model.EventScheduleItem;
import uk.co.pelmedor.crm.event.management.model.ScheduleQuery;

public interface CalendarServices {

    Call<List<EventScheduleItem>> queryScheduledEvents(ScheduleQuery query, String ownerId);
}
