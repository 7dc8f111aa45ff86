// Part of the stand-in back end: CalendarFacadeServices, offering the calendar item types seeded under
// "calendarItemTypes" and creating and deleting entries in the in-memory CalendarServices.
package uk.co.pelmedor.crm.calendar.management.client;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.calendar.management.model.AvailableCalendarItem;
import uk.co.pelmedor.crm.calendar.management.model.AvailableCalendarItems;
import uk.co.pelmedor.crm.calendar.management.model.AvailableCalendarItemsRequest;
import uk.co.pelmedor.crm.calendar.management.model.CreateCalendarEntryRequest;
import uk.co.pelmedor.crm.calendar.management.model.DeleteCalendarEntryRequest;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.event.management.model.EventScheduleItem;

public class InMemoryCalendarFacadeServices implements CalendarFacadeServices {

    private final List<AvailableCalendarItem> itemTypes = SeedData.list("calendarItemTypes", AvailableCalendarItem.class);

    private static InMemoryCalendarServices calendar() {
        return (InMemoryCalendarServices) PelmedorManagementService.inMemory(CalendarServices.class);
    }

    @Override
    public Call<AvailableCalendarItems> availableCalendarItems(AvailableCalendarItemsRequest request) {
        // nothing can be scheduled on a past day, nor an item the owner already has on that day
        JsonObject json = SeedData.GSON.toJsonTree(request).getAsJsonObject();
        String owner = InMemoryCalendarServices.ownerId(json.get("owner"));
        LocalDate date = SeedData.GSON.fromJson(json.get("date"), LocalDate.class);
        AvailableCalendarItems answer = new AvailableCalendarItems();
        if (owner != null && date != null && !date.isBefore(LocalDate.now())) {
            answer.getItems().addAll(SeedData.copies(itemTypes.stream().filter(item -> calendar().entries.stream().noneMatch(e ->
                    Objects.equals(InMemoryCalendarServices.ownerId(e.getOwner()), owner)
                            && Objects.equals(e.getEventName(), item.getCalenderItemType().getDisplayName())
                            && e.getScheduleDateTime().withZoneSameInstant(ZoneId.of("Europe/London")).toLocalDate().equals(date))).toList()));
        }
        return Answers.ok(answer);
    }

    @Override
    public Call<String> createCalendarEntry(CreateCalendarEntryRequest request) {
        JsonObject json = SeedData.GSON.toJsonTree(request).getAsJsonObject();
        String typeName = json.get("calendarItemType").getAsString();
        return itemTypes.stream().filter(i -> i.getCalenderItemType().getName().equals(typeName)).findFirst().map(item -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", UUID.randomUUID().toString());
            entry.add("owner", json.get("owner"));
            entry.addProperty("eventName", item.getCalenderItemType().getDisplayName());
            entry.addProperty("eventCategory", "MANUAL_EVENT");
            entry.addProperty("scheduleType", "ONCE");
            entry.addProperty("scheduleStatus", "SCHEDULED");
            entry.addProperty("scheduleDateTime", SeedData.GSON.fromJson(json.get("dateTime"), LocalDateTime.class)
                    .atZone(ZoneId.of("Europe/London")).toString());
            calendar().entries.add(SeedData.GSON.fromJson(entry, EventScheduleItem.class));
            return Answers.ok(item.getCalenderItemType().getDisplayName() + " created");
        }).orElseGet(() -> Answers.error(400, "Unknown calendar item type " + typeName));
    }

    @Override
    public Call<String> deleteCalendarEntry(DeleteCalendarEntryRequest request) {
        JsonObject json = SeedData.GSON.toJsonTree(request).getAsJsonObject();
        String id = json.get("entryId").getAsString();
        String owner = json.getAsJsonObject("owner").get("ownerId").getAsString();
        boolean removed = calendar().entries.removeIf(e -> e.getId().equals(id) && Objects.equals(InMemoryCalendarServices.ownerId(e.getOwner()), owner));
        return removed ? Answers.ok("Calendar entry deleted") : Answers.notFound();
    }
}
