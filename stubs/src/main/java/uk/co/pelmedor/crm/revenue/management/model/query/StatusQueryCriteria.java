// Stand-in for the maker's StatusQueryCriteria model (uk.co.pelmedor.crm.revenue.management.model.query).
package uk.co.pelmedor.crm.revenue.management.model.query;

public class StatusQueryCriteria {
    private double minStatusValue;
    private double maxStatusValue;

    public double getMinStatusValue() {
        return minStatusValue;
    }

    public void setMinStatusValue(double minStatusValue) {
        this.minStatusValue = minStatusValue;
    }

    public double getMaxStatusValue() {
        return maxStatusValue;
    }

    public void setMaxStatusValue(double maxStatusValue) {
        this.maxStatusValue = maxStatusValue;
    }
}
