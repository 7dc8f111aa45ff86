// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.Product: what all products (tariffs, devices, subscriptions) share.
package uk.co.pelmedor.crm.product.management.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;

public class Product {
    private String id;
    private String productId;
    private String name;
    private String description;
    private ProductStatus productStatus;
    private String productTypeId;
    private String primaryProductCategoryId;
    private String currencyCode;
    private ZonedDateTime salesStartDate;
    private ZonedDateTime salesEndDate;
    private ZonedDateTime expiryDate;
    private List<DiscounterApplicability> discounterApplicabilities = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();
    private ZonedDateTime createdDate;
    private String createdByUserLogin;
    private ZonedDateTime lastModifiedDate;
    private String lastModifiedByUserLogin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProductStatus getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(ProductStatus productStatus) {
        this.productStatus = productStatus;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public String getPrimaryProductCategoryId() {
        return primaryProductCategoryId;
    }

    public void setPrimaryProductCategoryId(String primaryProductCategoryId) {
        this.primaryProductCategoryId = primaryProductCategoryId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public ZonedDateTime getSalesStartDate() {
        return salesStartDate;
    }

    public void setSalesStartDate(ZonedDateTime salesStartDate) {
        this.salesStartDate = salesStartDate;
    }

    public ZonedDateTime getSalesEndDate() {
        return salesEndDate;
    }

    public void setSalesEndDate(ZonedDateTime salesEndDate) {
        this.salesEndDate = salesEndDate;
    }

    public ZonedDateTime getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(ZonedDateTime expiryDate) {
        this.expiryDate = expiryDate;
    }

    public List<DiscounterApplicability> getDiscounterApplicabilities() {
        return discounterApplicabilities;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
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

    /** The same record: the server's id, as sessions and lists match records. */
    @Override
    public boolean equals(Object other) {
        return this == other || other != null && other.getClass() == getClass() && id != null && id.equals(((Product) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
