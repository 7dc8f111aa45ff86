// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RatePlanAssignment.
package uk.co.pelmedor.crm.product.management.model;

import java.time.ZonedDateTime;

public class RatePlanAssignment {
    private ZonedDateTime assignmentDate;
    private RatePlanLite ratePlan;

    public void setAssignmentDate(ZonedDateTime assignmentDate) {
        this.assignmentDate = assignmentDate;
    }

    public RatePlanLite getRatePlan() {
        return ratePlan;
    }

    public void setRatePlan(RatePlanLite ratePlan) {
        this.ratePlan = ratePlan;
    }
}
