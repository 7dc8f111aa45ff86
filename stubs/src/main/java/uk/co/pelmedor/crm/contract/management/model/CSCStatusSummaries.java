// Stand-in for the maker's CSCStatusSummaries (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.util.List;

public class CSCStatusSummaries {
    private List<CSCStatusSummary> statusSummaries;

    public List<CSCStatusSummary> getStatusSummaries() {
        return statusSummaries;
    }
}
