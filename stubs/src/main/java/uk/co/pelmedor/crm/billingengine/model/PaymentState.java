// Stand-in for the maker's PaymentState (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum PaymentState implements Status {
    UNPAID(StatusCategory.NEUTRAL),
    REQUEST_PENDING(StatusCategory.NEUTRAL),
    REQUESTED(StatusCategory.NEUTRAL),
    PAID(StatusCategory.OK),
    SUCCESSFUL(StatusCategory.OK),
    FAILED(StatusCategory.ERROR),
    CANCELLED(StatusCategory.WARNING);

    private final StatusCategory statusCategory;

    PaymentState(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
