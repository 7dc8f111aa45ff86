// Stand-in for the maker's CSCContractPseudoStatus (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.util.List;

public enum CSCContractPseudoStatus {
    ACTIVE("Active", List.of(ContractStatus.ACTIVE)),
    IN_PROGRESS("In progress", List.of(ContractStatus.NEW, ContractStatus.PENDING_APPROVAL, ContractStatus.COOLING_OFF, ContractStatus.REGISTRATION_INITIATED, ContractStatus.REGISTRATION_PENDING)),
    BLOCKED("Blocked", List.of()),
    ERRONEOUS("Erroneous", List.of(ContractStatus.REGISTRATION_OBJECTED)),
    EXPIRING_SOON("Expiring soon", List.of()),
    EXPIRED("Expired", List.of(ContractStatus.TERMINATED));

    private final String label;
    private final List<ContractStatus> statuses;

    CSCContractPseudoStatus(String label, List<ContractStatus> statuses) {
        this.label = label;
        this.statuses = statuses;
    }

    public String getLabel() {
        return label;
    }

    public List<ContractStatus> getStatuses() {
        return statuses;
    }
}
