// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ProductType: a kind of product within a category.
package uk.co.pelmedor.crm.product.management.model;

public class ProductType {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
