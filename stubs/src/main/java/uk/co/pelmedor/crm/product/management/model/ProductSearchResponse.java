// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ProductSearchResponse: one page of search results.
package uk.co.pelmedor.crm.product.management.model;

import java.util.List;

public class ProductSearchResponse<T> {
    private List<T> products;
    private int totalNumberOfProducts;

    public ProductSearchResponse(List<T> products, int totalNumberOfProducts) {
        this.products = products;
        this.totalNumberOfProducts = totalNumberOfProducts;
    }

    public List<T> getProducts() {
        return products;
    }

    public int getTotalNumberOfProducts() {
        return totalNumberOfProducts;
    }
}
