// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.ProductContractStatus.
package uk.co.pelmedor.crm.product.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum ProductContractStatus implements Status {
    NEW, PENDING_APPROVAL, APPROVED, ACTIVE, DISABLED, DISCONTINUED, EXPIRED;

    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
    }

    @Override
    public StatusCategory getStatusCategory() {
        return switch (this) {
            case ACTIVE, APPROVED -> StatusCategory.OK;
            case NEW, PENDING_APPROVAL -> StatusCategory.NEUTRAL;
            case DISABLED, DISCONTINUED -> StatusCategory.WARNING;
            case EXPIRED -> StatusCategory.ERROR;
        };
    }
}
