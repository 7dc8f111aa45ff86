// Stand-in for the maker's State enum (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum State implements Status {
    DRAFT, ACTIVE, EXPIRED;

    public StatusCategory getStatusCategory() {
        return switch (this) {
            case DRAFT -> StatusCategory.NEUTRAL;
            case ACTIVE -> StatusCategory.OK;
            case EXPIRED -> StatusCategory.ERROR;
        };
    }
}
