// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.ProductStatus.
package uk.co.pelmedor.crm.product.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum ProductStatus implements Status {
    DRAFT, NEW, PENDING_APPROVAL, APPROVED, ACTIVE, DISABLED, DISCONTINUED, EXPIRED;

    public static ProductStatus parse(String value) {
        for (ProductStatus v : values()) {
            if (v.name().equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }

    @Override
    public StatusCategory getStatusCategory() {
        return switch (this) {
            case ACTIVE, APPROVED -> StatusCategory.OK;
            case DRAFT, NEW, PENDING_APPROVAL -> StatusCategory.NEUTRAL;
            case DISABLED, DISCONTINUED -> StatusCategory.WARNING;
            case EXPIRED -> StatusCategory.ERROR;
        };
    }
}
