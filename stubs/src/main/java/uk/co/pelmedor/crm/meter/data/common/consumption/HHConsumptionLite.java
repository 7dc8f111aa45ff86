// Stand-in for the maker's model HHConsumptionLite (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

public class HHConsumptionLite {

    private String consumption;
    private String settlementPeriod;
    private boolean estimated;

    public String getConsumption() {
        return consumption;
    }

    public String getSettlementPeriod() {
        return settlementPeriod;
    }

    public boolean isEstimated() {
        return estimated;
    }
}
