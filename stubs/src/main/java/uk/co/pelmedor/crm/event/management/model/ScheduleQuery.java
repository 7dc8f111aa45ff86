// Stand-in for the maker's model ScheduleQuery (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class ScheduleQuery {

    private ZonedDateTime endTime;
    private ZonedDateTime startTime;

    public void setEndTime(ZonedDateTime endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
    }
}
