// Stand-in for the maker's model BetweenValue (uk.co.pelmedor.crm.common.conditions).
package uk.co.pelmedor.crm.common.conditions;

public class BetweenValue {

    private Object high;
    private Object low;

    public Object getHigh() {
        return high;
    }

    public void setHigh(Object high) {
        this.high = high;
    }

    public Object getLow() {
        return low;
    }

    public void setLow(Object low) {
        this.low = low;
    }
}
