// Stand-in for the maker's half-hourly consumption of one day (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

import java.util.List;

public class HHConsumptionSummary extends BaseConsumption {

    private final List<HHConsumptionLite> hhConsumptions;

    public HHConsumptionSummary(List<HHConsumptionLite> hhConsumptions, Double max, Double min) {
        super(max, min);
        this.hhConsumptions = hhConsumptions;
    }

    public List<HHConsumptionLite> getHhConsumptions() {
        return hhConsumptions;
    }
}
