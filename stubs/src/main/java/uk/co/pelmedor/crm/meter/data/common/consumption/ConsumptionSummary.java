// Stand-in for the maker's model ConsumptionSummary (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

public class ConsumptionSummary {

    private String dayConsumptions;
    private String max;
    private String min;

    public String getDayConsumptions() {
        return dayConsumptions;
    }

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }
}
