// Stand-in for the maker's recurrence of a scheduled event (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

public enum ScheduleType {
    HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY,
    // a single entry that does not repeat (the program draws any type but the five above once)
    ONCE
}
