// Stand-in for the maker's ContractSearchResultItem (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

public class ContractSearchResultItem {
    private String id;
    private String customerName;
    private ContractStatus contractStatus;
    private String pcdId;
    private String pcdName;
    private String productCategoryId;
    private String productTypeId;
    private ZonedDateTime supplyStartDate;
    private ZonedDateTime expiryDate;
    private ZonedDateTime createdDate;
    private String createdByUserLogin;
    private ZonedDateTime lastModifiedDate;
    private String lastModifiedByUserLogin;

    public String getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public ContractStatus getContractStatus() {
        return contractStatus;
    }

    public String getPcdId() {
        return pcdId;
    }

    public String getPcdName() {
        return pcdName;
    }

    public String getProductCategoryId() {
        return productCategoryId;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public ZonedDateTime getSupplyStartDate() {
        return supplyStartDate;
    }

    public ZonedDateTime getExpiryDate() {
        return expiryDate;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public String getCreatedByUserLogin() {
        return createdByUserLogin;
    }

    public ZonedDateTime getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getLastModifiedByUserLogin() {
        return lastModifiedByUserLogin;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ContractSearchResultItem other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
