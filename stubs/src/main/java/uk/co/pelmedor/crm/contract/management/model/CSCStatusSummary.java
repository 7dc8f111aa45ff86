// Stand-in for the maker's CSCStatusSummary (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.util.EnumMap;

public class CSCStatusSummary {
    private CSCContractPseudoStatus contractPseudoStatus;
    private EnumMap<ContractStatus, Integer> contractStatuses;
    private int count;

    public CSCContractPseudoStatus getContractPseudoStatus() {
        return contractPseudoStatus;
    }

    public EnumMap<ContractStatus, Integer> getContractStatuses() {
        return contractStatuses;
    }

    public int getCount() {
        return count;
    }
}
