// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.ProductContractPseudoStatus: the groups of product contract statuses that the contract browser shows.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public enum ProductContractPseudoStatus {
    ACTIVE(ProductContractStatus.ACTIVE),
    IN_PROGRESS(ProductContractStatus.NEW, ProductContractStatus.PENDING_APPROVAL, ProductContractStatus.APPROVED),
    EXPIRED(ProductContractStatus.DISABLED, ProductContractStatus.DISCONTINUED, ProductContractStatus.EXPIRED);

    private final List<ProductContractStatus> statuses;

    ProductContractPseudoStatus(ProductContractStatus... statuses) {
        this.statuses = List.of(statuses);
    }

    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
    }

    public List<ProductContractStatus> getStatuses() {
        return new ArrayList<>(statuses);
    }
}
