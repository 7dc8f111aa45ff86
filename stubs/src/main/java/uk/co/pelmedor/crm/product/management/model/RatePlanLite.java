// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RatePlanLite: what all rate plans share, and a rate plan as search results list it.
package uk.co.pelmedor.crm.product.management.model;

import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Pricing mode starts as MANUAL. Equality needs the same exact class and equal non-null ids, so
 * two plans without ids are equal only when they are one object; the hash is that of the id, or
 * zero for none.
 */
public class RatePlanLite {
    private String id;
    private String name;
    private String description;
    private PropertyType propertyType;
    private ProductStatus status;
    private boolean template;
    private ZonedDateTime createdDate;
    private String createdByUserLogin;
    private PricingStrategyMode pricingStrategyMode = PricingStrategyMode.MANUAL;
    private Object pricingStrategyConfigValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(PropertyType propertyType) {
        this.propertyType = propertyType;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public void setStatus(ProductStatus status) {
        this.status = status;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public String getCreatedByUserLogin() {
        return createdByUserLogin;
    }

    public PricingStrategyMode getPricingStrategyMode() {
        return pricingStrategyMode;
    }

    public void setPricingStrategyMode(PricingStrategyMode pricingStrategyMode) {
        this.pricingStrategyMode = pricingStrategyMode;
    }

    public Object getPricingStrategyConfigValue() {
        return pricingStrategyConfigValue;
    }

    public void setPricingStrategyConfigValue(Object pricingStrategyConfigValue) {
        this.pricingStrategyConfigValue = pricingStrategyConfigValue;
    }

    /** The same record: the server's id, as sessions and lists match records. */
    @Override
    public boolean equals(Object other) {
        return this == other || other != null && other.getClass() == getClass() && id != null && id.equals(((RatePlanLite) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
