// Part of the stand-in back end: CalendarServices on the calendar entries kept in memory, seeded from
// "calendarEntries"; the calendar facade adds and removes entries here.
package uk.co.pelmedor.crm.calendar.management.client;

import java.time.ZonedDateTime;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.event.management.model.EventScheduleItem;
import uk.co.pelmedor.crm.event.management.model.ScheduleQuery;

public class InMemoryCalendarServices implements CalendarServices {

    final List<EventScheduleItem> entries = SeedData.list("calendarEntries", EventScheduleItem.class);

    /** The id of an owner, read from its JSON form (the model offers no getter for it). */
    static String ownerId(Object owner) {
        JsonElement id = owner == null ? null : SeedData.GSON.toJsonTree(owner).getAsJsonObject().get("ownerId");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    @Override
    public Call<List<EventScheduleItem>> queryScheduledEvents(ScheduleQuery query, String ownerId) {
        JsonObject range = SeedData.GSON.toJsonTree(query).getAsJsonObject();
        ZonedDateTime start = range.has("startTime") ? ZonedDateTime.parse(range.get("startTime").getAsString()) : null;
        ZonedDateTime end = range.has("endTime") ? ZonedDateTime.parse(range.get("endTime").getAsString()) : null;
        return Answers.ok(SeedData.copies(entries.stream()
                .filter(e -> ownerId.equals(ownerId(e.getOwner())))
                .filter(e -> start == null || !e.getScheduleDateTime().isBefore(start))
                .filter(e -> end == null || !e.getScheduleDateTime().isAfter(end))
                .toList()));
    }
}
