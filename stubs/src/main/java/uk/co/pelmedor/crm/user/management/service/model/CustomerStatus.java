// Stand-in for the maker's status of a customer account (uk.co.pelmedor.crm.user.management.service.model):
// the states an account moves through, from new through active to closed.
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum CustomerStatus implements Status {
    NEW(StatusCategory.NEUTRAL),
    ACTIVE(StatusCategory.OK),
    ON_HOLD(StatusCategory.WARNING),
    IN_DEBT(StatusCategory.WARNING),
    SUSPENDED(StatusCategory.ERROR),
    CLOSED(StatusCategory.NEUTRAL);

    private final StatusCategory statusCategory;

    CustomerStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
