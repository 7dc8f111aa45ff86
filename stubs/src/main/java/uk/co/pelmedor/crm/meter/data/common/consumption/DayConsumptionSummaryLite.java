// Stand-in for the maker's consumption of one day, month or year (its first day)
// (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

import java.time.LocalDate;

public record DayConsumptionSummaryLite(LocalDate date, Double consumption, Double consumptionCost, boolean estimated) {

    public LocalDate getDate() {
        return date;
    }

    public Double getConsumption() {
        return consumption;
    }

    public Double getConsumptionCost() {
        return consumptionCost;
    }

    public boolean isEstimated() {
        return estimated;
    }
}
