// Stand-in for the maker's MandateStatus (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum MandateStatus implements Status {
    INACTIVE(StatusCategory.NEUTRAL),
    ACTIVE(StatusCategory.OK),
    FROZEN(StatusCategory.WARNING),
    CANCELLED(StatusCategory.ERROR),
    ARCHIVE(StatusCategory.NEUTRAL),
    DELETING(StatusCategory.WARNING),
    DELETED(StatusCategory.ERROR);

    private final StatusCategory statusCategory;

    MandateStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
