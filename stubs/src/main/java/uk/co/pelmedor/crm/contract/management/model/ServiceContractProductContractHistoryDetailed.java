// Stand-in for the maker's ServiceContractProductContractHistoryDetailed (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.util.List;

public class ServiceContractProductContractHistoryDetailed {
    private List<ServiceContractProductContractAssignmentDetailed> contractAssignments;

    public List<ServiceContractProductContractAssignmentDetailed> getContractAssignments() {
        return contractAssignments;
    }
}
