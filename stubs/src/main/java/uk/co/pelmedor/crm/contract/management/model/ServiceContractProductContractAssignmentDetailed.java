// Stand-in for the maker's ServiceContractProductContractAssignmentDetailed (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

public class ServiceContractProductContractAssignmentDetailed {
    private String id;
    private ProductContractDefinition productContractDefinition;
    private ProductContractAssignmentStatus status;
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    private ZonedDateTime createdDate;

    public String getId() {
        return id;
    }

    public ProductContractDefinition getProductContractDefinition() {
        return productContractDefinition;
    }

    public ProductContractAssignmentStatus getStatus() {
        return status;
    }

    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(ZonedDateTime startDate) {
        this.startDate = startDate;
    }

    public ZonedDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(ZonedDateTime endDate) {
        this.endDate = endDate;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }
}
