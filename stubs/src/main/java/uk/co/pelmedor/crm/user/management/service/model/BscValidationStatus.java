// Stand-in for the maker's reading validation status (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum BscValidationStatus implements Status {
    F("Failed", StatusCategory.ERROR), U("Not validated", StatusCategory.WARNING), V("Validated", StatusCategory.OK);

    private final String description;
    private final StatusCategory statusCategory;

    BscValidationStatus(String description, StatusCategory statusCategory) {
        this.description = description;
        this.statusCategory = statusCategory;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
