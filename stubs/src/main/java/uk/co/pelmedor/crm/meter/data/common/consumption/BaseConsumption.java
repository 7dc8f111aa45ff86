// Stand-in for the maker's consumption result with its range (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

public class BaseConsumption {

    private final Double max;
    private final Double min;

    public BaseConsumption(Double max, Double min) {
        this.max = max;
        this.min = min;
    }

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }
}
