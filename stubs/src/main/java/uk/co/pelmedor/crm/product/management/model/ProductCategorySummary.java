// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ProductCategorySummary.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public class ProductCategorySummary {
    private ProductCategory productCategory;
    private List<ProductTypeSummary> productTypeSummaries = new ArrayList<>();

    public ProductCategorySummary(ProductCategory productCategory) {
        this.productCategory = productCategory;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public List<ProductTypeSummary> getProductTypeSummaries() {
        return productTypeSummaries;
    }
}
