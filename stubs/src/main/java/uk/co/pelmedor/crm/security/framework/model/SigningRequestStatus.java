// Stand-in for the maker's SigningRequestStatus enum (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum SigningRequestStatus implements Status {
    NEW, PENDING, COMPLETE;

    public StatusCategory getStatusCategory() {
        return switch (this) {
            case NEW -> StatusCategory.NEUTRAL;
            case PENDING -> StatusCategory.WARNING;
            case COMPLETE -> StatusCategory.OK;
        };
    }
}
