// Stand-in for the maker's CertificateStatus enum (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum CertificateStatus implements Status {
    UNSIGNED, SIGNING_REQUESTED, SIGNED, EXPIRED;

    public StatusCategory getStatusCategory() {
        return switch (this) {
            case UNSIGNED -> StatusCategory.NEUTRAL;
            case SIGNING_REQUESTED -> StatusCategory.WARNING;
            case SIGNED -> StatusCategory.OK;
            case EXPIRED -> StatusCategory.ERROR;
        };
    }
}
