// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters.
package uk.co.pelmedor.crm.product.management.model.search;

import uk.co.pelmedor.crm.common.entities.SearchParameter;

public enum ProductSearchParameters implements SearchParameter {
    CREATED_DATE, CUSTOMER_TYPE, PRODUCT_NAME, PRODUCT_RATE_PLAN_ADDED, PRODUCT_STATUS
}
