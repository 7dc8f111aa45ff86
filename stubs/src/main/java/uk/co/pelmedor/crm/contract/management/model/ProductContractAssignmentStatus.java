// Stand-in for the maker's ProductContractAssignmentStatus (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum ProductContractAssignmentStatus implements Status {
    ACTIVE(StatusCategory.OK), SUPERSEDED(StatusCategory.NEUTRAL);

    private final StatusCategory statusCategory;

    ProductContractAssignmentStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
