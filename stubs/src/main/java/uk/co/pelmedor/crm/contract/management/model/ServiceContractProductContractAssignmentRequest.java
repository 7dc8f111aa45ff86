// Stand-in for the maker's ServiceContractProductContractAssignmentRequest (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public class ServiceContractProductContractAssignmentRequest {
    private String currentProductContractId;
    private ServiceContractProductContractAssignment contractAssignment;
    private boolean permanentlyArchiveCurrent;

    public void setCurrentProductContractId(String currentProductContractId) {
        this.currentProductContractId = currentProductContractId;
    }

    public void setContractAssignment(ServiceContractProductContractAssignment contractAssignment) {
        this.contractAssignment = contractAssignment;
    }

    public void setPermanentlyArchiveCurrent(boolean permanentlyArchiveCurrent) {
        this.permanentlyArchiveCurrent = permanentlyArchiveCurrent;
    }
}
