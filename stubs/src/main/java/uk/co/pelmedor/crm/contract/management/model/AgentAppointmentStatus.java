// Stand-in for the maker's AgentAppointmentStatus (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum AgentAppointmentStatus implements Status {
    CREATED(StatusCategory.NEUTRAL),
    PROPOSED(StatusCategory.NEUTRAL),
    CONFIRMED(StatusCategory.OK),
    REJECTED(StatusCategory.ERROR),
    ACTIVE(StatusCategory.OK),
    DELETED(StatusCategory.ERROR),
    DE_APPOINTED(StatusCategory.NEUTRAL),
    TERMINATED_CA(StatusCategory.WARNING),
    TERMINATED_FC(StatusCategory.WARNING),
    TERMINATED_DE(StatusCategory.WARNING),
    TERMINATED_OB(StatusCategory.WARNING),
    TERMINATED_LC(StatusCategory.WARNING);

    private final StatusCategory statusCategory;

    AgentAppointmentStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
