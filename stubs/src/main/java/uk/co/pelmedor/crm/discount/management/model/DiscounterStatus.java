// Stand-in for the maker's discount management enum uk.co.pelmedor.crm.discount.management.model.DiscounterStatus.
package uk.co.pelmedor.crm.discount.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum DiscounterStatus implements Status {
    ACTIVE;

    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
    }

    @Override
    public StatusCategory getStatusCategory() {
        return StatusCategory.OK;
    }
}
