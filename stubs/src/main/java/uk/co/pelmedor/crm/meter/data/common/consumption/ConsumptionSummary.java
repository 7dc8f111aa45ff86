// Stand-in for the maker's consumption per day, month or year (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

import java.util.List;

public class ConsumptionSummary {

    private final List<DayConsumptionSummaryLite> dayConsumptions;
    private final Double max;
    private final Double min;

    public ConsumptionSummary(List<DayConsumptionSummaryLite> dayConsumptions, Double max, Double min) {
        this.dayConsumptions = dayConsumptions;
        this.max = max;
        this.min = min;
    }

    public List<DayConsumptionSummaryLite> getDayConsumptions() {
        return dayConsumptions;
    }

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }
}
