// Stand-in for the maker's ScheduleStatus (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum ScheduleStatus implements Status {
    ACTIVE(StatusCategory.OK);

    private final StatusCategory statusCategory;

    ScheduleStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
