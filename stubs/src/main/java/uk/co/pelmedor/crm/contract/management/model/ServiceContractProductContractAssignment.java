// Stand-in for the maker's ServiceContractProductContractAssignment (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

public class ServiceContractProductContractAssignment {
    private String serviceContractId;
    private String productContractId;
    private ProductContractAssignmentStatus status;
    private String assignmentReason;
    private ZonedDateTime startDate;
    private ZonedDateTime createdDate;

    public void setServiceContractId(String serviceContractId) {
        this.serviceContractId = serviceContractId;
    }

    public void setProductContractId(String productContractId) {
        this.productContractId = productContractId;
    }

    public void setStatus(ProductContractAssignmentStatus status) {
        this.status = status;
    }

    public void setAssignmentReason(String assignmentReason) {
        this.assignmentReason = assignmentReason;
    }

    public void setStartDate(ZonedDateTime startDate) {
        this.startDate = startDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }
}
