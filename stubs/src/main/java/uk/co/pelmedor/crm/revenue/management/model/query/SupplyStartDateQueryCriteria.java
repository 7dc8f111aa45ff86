// Stand-in for the maker's SupplyStartDateQueryCriteria model (uk.co.pelmedor.crm.revenue.management.model.query).
package uk.co.pelmedor.crm.revenue.management.model.query;

import java.time.OffsetDateTime;

public class SupplyStartDateQueryCriteria {
    private OffsetDateTime fromDate;
    private OffsetDateTime toDate;

    public OffsetDateTime getFromDate() {
        return fromDate;
    }

    public void setFromDate(OffsetDateTime fromDate) {
        this.fromDate = fromDate;
    }

    public OffsetDateTime getToDate() {
        return toDate;
    }

    public void setToDate(OffsetDateTime toDate) {
        this.toDate = toDate;
    }
}
