// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ProductTypeSummary: how many products of a type there are, by status.
package uk.co.pelmedor.crm.product.management.model;

public class ProductTypeSummary {
    private ProductCategory productCategory;
    private ProductType productType;
    private int totalCount;
    private StatusSummary activeProductsSummary;
    private StatusSummary pendingProductsSummary;
    private StatusSummary expiredProductsSummary;

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public ProductType getProductType() {
        return productType;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public StatusSummary getActiveProductsSummary() {
        return activeProductsSummary;
    }

    public StatusSummary getPendingProductsSummary() {
        return pendingProductsSummary;
    }

    public StatusSummary getExpiredProductsSummary() {
        return expiredProductsSummary;
    }

    /** The same category and type with the given counts of active, pending and expired products. */
    public ProductTypeSummary withCounts(int active, int pending, int expired) {
        ProductTypeSummary summary = new ProductTypeSummary();
        summary.productCategory = productCategory;
        summary.productType = productType;
        summary.activeProductsSummary = new StatusSummary(active);
        summary.pendingProductsSummary = new StatusSummary(pending);
        summary.expiredProductsSummary = new StatusSummary(expired);
        summary.totalCount = active + pending + expired;
        return summary;
    }

    public static class StatusSummary {
        private int count;

        StatusSummary(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }
}
