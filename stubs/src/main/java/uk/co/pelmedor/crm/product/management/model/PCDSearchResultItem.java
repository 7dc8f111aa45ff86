// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem: a product contract definition as search results list it.
package uk.co.pelmedor.crm.product.management.model;

import java.time.ZonedDateTime;

public class PCDSearchResultItem {
    private String id;
    private String name;
    private String productTypeId;
    private String productCategoryId;
    private ProductContractStatus status;
    private ZonedDateTime createdDate;
    private String createdByUserLogin;
    private ZonedDateTime lastModifiedDate;
    private String lastModifiedByUserLogin;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public String getProductCategoryId() {
        return productCategoryId;
    }

    public ProductContractStatus getStatus() {
        return status;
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
}
