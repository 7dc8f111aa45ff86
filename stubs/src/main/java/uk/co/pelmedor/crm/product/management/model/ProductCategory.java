// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ProductCategory.
package uk.co.pelmedor.crm.product.management.model;

public class ProductCategory {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
