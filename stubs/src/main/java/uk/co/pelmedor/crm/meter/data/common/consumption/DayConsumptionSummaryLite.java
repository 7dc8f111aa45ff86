// Stand-in for the maker's model DayConsumptionSummaryLite (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

import java.time.ZonedDateTime;

public class DayConsumptionSummaryLite {

    private String consumption;
    private String consumptionCost;
    private ZonedDateTime date;
    private boolean estimated;

    public String getConsumption() {
        return consumption;
    }

    public String getConsumptionCost() {
        return consumptionCost;
    }

    public ZonedDateTime getDate() {
        return date;
    }

    public boolean isEstimated() {
        return estimated;
    }
}
