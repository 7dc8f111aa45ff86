// Stand-in for the maker's BillStatus (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum BillStatus implements Status {
    ERROR(StatusCategory.ERROR), INVALIDATED(StatusCategory.WARNING), DELETED(StatusCategory.ERROR);

    private final StatusCategory statusCategory;

    BillStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
