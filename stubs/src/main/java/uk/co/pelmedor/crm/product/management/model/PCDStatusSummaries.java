// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.PCDStatusSummaries.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public class PCDStatusSummaries {
    private List<PCDStatusSummary> statusSummaries = new ArrayList<>();

    public List<PCDStatusSummary> getStatusSummaries() {
        return statusSummaries;
    }
}
