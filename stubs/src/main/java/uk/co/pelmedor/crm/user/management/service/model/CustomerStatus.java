// Stand-in for the maker's status of a customer account (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum CustomerStatus implements Status {
    NEW;

    @Override
    public StatusCategory getStatusCategory() {
        return StatusCategory.NEUTRAL;
    }
}
