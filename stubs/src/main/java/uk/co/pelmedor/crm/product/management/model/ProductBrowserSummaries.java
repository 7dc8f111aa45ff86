// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ProductBrowserSummaries: the product summaries by category id.
package uk.co.pelmedor.crm.product.management.model;

import java.util.HashMap;
import java.util.Map;

public class ProductBrowserSummaries {
    private Map<String, ProductCategorySummary> productCategorySummaries = new HashMap<>();

    public Map<String, ProductCategorySummary> getProductCategorySummaries() {
        return productCategorySummaries;
    }
}
