// Stand-in for the maker's EstimatedContractValue model (uk.co.pelmedor.crm.revenue.management.model).
package uk.co.pelmedor.crm.revenue.management.model;

import java.time.ZonedDateTime;
import java.util.List;

public class EstimatedContractValue {
    private String serviceContractId;
    private String contractName;
    private String customerName;
    private String productTypeId;
    private double amount;
    private double billabilityStatus;
    private ZonedDateTime createdDate;
    private ZonedDateTime lastModifiedDate;
    private ZonedDateTime supplyStartDate;
    private List<IntrospectionCheckResult> introspectionCheckResults;

    public String getServiceContractId() {
        return serviceContractId;
    }

    public void setServiceContractId(String serviceContractId) {
        this.serviceContractId = serviceContractId;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBillabilityStatus(double billabilityStatus) {
        this.billabilityStatus = billabilityStatus;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    public ZonedDateTime getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(ZonedDateTime lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public List<IntrospectionCheckResult> getIntrospectionCheckResults() {
        return introspectionCheckResults;
    }

    public void setIntrospectionCheckResults(List<IntrospectionCheckResult> introspectionCheckResults) {
        this.introspectionCheckResults = introspectionCheckResults;
    }
}
