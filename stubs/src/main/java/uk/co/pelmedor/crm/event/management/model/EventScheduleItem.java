// Stand-in for the maker's model EventScheduleItem (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class EventScheduleItem {

    private EventCategories eventCategory;
    private String eventName;
    private String id;
    private Owner owner;
    private ZonedDateTime scheduleDateTime;
    private String scheduleStatus;
    private ScheduleType scheduleType;

    public EventCategories getEventCategory() {
        return eventCategory;
    }

    public String getEventName() {
        return eventName;
    }

    public String getId() {
        return id;
    }

    public Owner getOwner() {
        return owner;
    }

    public ZonedDateTime getScheduleDateTime() {
        return scheduleDateTime;
    }

    public String getScheduleStatus() {
        return scheduleStatus;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }
}
