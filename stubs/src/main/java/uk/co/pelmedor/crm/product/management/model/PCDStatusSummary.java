// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.PCDStatusSummary: how many product contract definitions a status group holds.
package uk.co.pelmedor.crm.product.management.model;

import java.util.EnumMap;

public class PCDStatusSummary {
    private ProductContractPseudoStatus contractPseudoStatus;
    private int count;
    private EnumMap<ProductContractStatus, Integer> pcdStatuses = new EnumMap<>(ProductContractStatus.class);

    public ProductContractPseudoStatus getContractPseudoStatus() {
        return contractPseudoStatus;
    }

    public int getCount() {
        return count;
    }

    public EnumMap<ProductContractStatus, Integer> getPcdStatuses() {
        return pcdStatuses;
    }
}
