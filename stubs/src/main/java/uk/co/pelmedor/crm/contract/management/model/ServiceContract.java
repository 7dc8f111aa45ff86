// Stand-in for the maker's ServiceContract (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;

public class ServiceContract {
    private String id;
    private String serviceContractId;
    private String customerId;
    private ContractStatus contractStatus;
    private String description;
    private String productTypeId;
    private ProductContractDefinition productContractDefinition;
    private ZonedDateTime createdDate;
    private ZonedDateTime lastModifiedDate;
    private ZonedDateTime startDate;
    private ZonedDateTime signedDate;
    private ZonedDateTime expiryDate;
    private Map<String, Object> additionalProperties;
    private List<ServiceContractCondition> serviceContractConditions;
    private List<DiscounterApplicability> discounterApplicabilities;

    public String getId() {
        return id;
    }

    public String getServiceContractId() {
        return serviceContractId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public ContractStatus getContractStatus() {
        return contractStatus;
    }

    public void setContractStatus(ContractStatus contractStatus) {
        this.contractStatus = contractStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public ProductContractDefinition getProductContractDefinition() {
        return productContractDefinition;
    }

    public void setProductContractDefinition(ProductContractDefinition productContractDefinition) {
        this.productContractDefinition = productContractDefinition;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    public void setLastModifiedDate(ZonedDateTime lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public ZonedDateTime getSignedDate() {
        return signedDate;
    }

    public ZonedDateTime getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(ZonedDateTime expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public List<ServiceContractCondition> getServiceContractConditions() {
        return serviceContractConditions;
    }

    public List<DiscounterApplicability> getDiscounterApplicabilities() {
        return discounterApplicabilities;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ServiceContract other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
