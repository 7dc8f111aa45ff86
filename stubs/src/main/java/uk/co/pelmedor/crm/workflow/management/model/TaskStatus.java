// Stand-in for the maker's TaskStatus enum (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum TaskStatus implements Status {
    TO_DO, IN_PROGRESS, CLOSED;

    public String getLabel() {
        return name();
    }

    public StatusCategory getStatusCategory() {
        return switch (this) {
            case TO_DO -> StatusCategory.NEUTRAL;
            case IN_PROGRESS -> StatusCategory.WARNING;
            case CLOSED -> StatusCategory.OK;
        };
    }
}
