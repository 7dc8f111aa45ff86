// Stand-in for the maker's ProductContractDefinition (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.product.management.contract.model.LegalTemplateDefinition;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;

public class ProductContractDefinition {
    private ProductContractStatus status;
    private String id;
    private String name;
    private String description;
    private String customerId;
    private Product product;
    private ZonedDateTime startDate;
    private ZonedDateTime expiryDate;
    private ZonedDateTime createdDate;
    private LegalTemplateDefinition legalTemplateDefinition;
    private List<ProductContractCondition> productContractConditions = new ArrayList<>();
    private List<DiscounterApplicability> discounterApplicabilities = new ArrayList<>();

    public ProductContractStatus getStatus() {
        return status;
    }

    public void setStatus(ProductContractStatus status) {
        this.status = status;
    }

    public String getId() {
        return id;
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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public ZonedDateTime getExpiryDate() {
        return expiryDate;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public LegalTemplateDefinition getLegalTemplateDefinition() {
        return legalTemplateDefinition;
    }

    public void setLegalTemplateDefinition(LegalTemplateDefinition legalTemplateDefinition) {
        this.legalTemplateDefinition = legalTemplateDefinition;
    }

    public List<ProductContractCondition> getProductContractConditions() {
        return productContractConditions;
    }

    public void setProductContractConditions(List<ProductContractCondition> productContractConditions) {
        this.productContractConditions = productContractConditions;
    }

    public List<DiscounterApplicability> getDiscounterApplicabilities() {
        return discounterApplicabilities;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ProductContractDefinition other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
