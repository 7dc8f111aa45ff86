// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasTariff.
package uk.co.pelmedor.crm.product.management.model;

import java.util.HashMap;
import java.util.Map;

public class GasTariff extends Tariff {
    private Map<GasRatePlanAssignmentKey, RatePlanAssignment> ratePlanAssignments = new HashMap<>();

    public Map<GasRatePlanAssignmentKey, RatePlanAssignment> getRatePlanAssignments() {
        return ratePlanAssignments;
    }
}
