// Stand-in for the maker's model BaseConsumption (uk.co.pelmedor.crm.meter.data.common.consumption).
package uk.co.pelmedor.crm.meter.data.common.consumption;

public class BaseConsumption {

    private String max;
    private String min;

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }
}
