// Stand-in for the maker's consumption of one half-hour settlement period
// (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

public record HHConsumptionLite(int settlementPeriod, Double consumption, boolean estimated) {

    public int getSettlementPeriod() {
        return settlementPeriod;
    }

    public Double getConsumption() {
        return consumption;
    }

    public boolean isEstimated() {
        return estimated;
    }
}
