// Stand-in for the maker's ChargingPeriod (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import java.time.ZonedDateTime;

public class ChargingPeriod {
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public ZonedDateTime getEndTime() {
        return endTime;
    }
}
