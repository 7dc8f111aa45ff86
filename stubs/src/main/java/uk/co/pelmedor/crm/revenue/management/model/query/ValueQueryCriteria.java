// Stand-in for the maker's ValueQueryCriteria model (uk.co.pelmedor.crm.revenue.management.model.query).
package uk.co.pelmedor.crm.revenue.management.model.query;

public class ValueQueryCriteria {
    private Double fromAmount;
    private Double toAmount;

    public Double getFromAmount() {
        return fromAmount;
    }

    public void setFromAmount(Double fromAmount) {
        this.fromAmount = fromAmount;
    }

    public Double getToAmount() {
        return toAmount;
    }

    public void setToAmount(Double toAmount) {
        this.toAmount = toAmount;
    }
}
