// Stand-in for the maker's ContractStatus (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum ContractStatus implements Status {
    NEW("New", false, StatusCategory.NEUTRAL),
    PENDING_APPROVAL("Pending approval", false, StatusCategory.NEUTRAL),
    COOLING_OFF("Cooling off", true, StatusCategory.WARNING),
    REGISTRATION_INITIATED("Registration initiated", true, StatusCategory.NEUTRAL),
    REGISTRATION_PENDING("Registration pending", true, StatusCategory.NEUTRAL),
    REGISTRATION_OBJECTED("Registration objected", false, StatusCategory.ERROR),
    ACTIVE("Active", true, StatusCategory.OK),
    TERMINATED("Terminated", false, StatusCategory.ERROR);

    private final String label;
    private final boolean allowingToAddMeterReading;
    private final StatusCategory statusCategory;

    ContractStatus(String label, boolean allowingToAddMeterReading, StatusCategory statusCategory) {
        this.label = label;
        this.allowingToAddMeterReading = allowingToAddMeterReading;
        this.statusCategory = statusCategory;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAllowingToAddMeterReading() {
        return allowingToAddMeterReading;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }

    /** The status with the given name or label, ignoring case; null when none matches. */
    public static ContractStatus parse(String text) {
        for (ContractStatus status : values()) {
            if (status.name().equalsIgnoreCase(text) || status.label.equalsIgnoreCase(text)) {
                return status;
            }
        }
        return null;
    }
}
