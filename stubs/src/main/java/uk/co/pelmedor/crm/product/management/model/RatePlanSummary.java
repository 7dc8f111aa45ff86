// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RatePlanSummary.
package uk.co.pelmedor.crm.product.management.model;

public class RatePlanSummary {
    private int count;
    private String summaryLine;

    public RatePlanSummary(int count, String summaryLine) {
        this.count = count;
        this.summaryLine = summaryLine;
    }

    public int getCount() {
        return count;
    }

    public String getSummaryLine() {
        return summaryLine;
    }
}
