// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.search.RatePlanSearchParameters.
package uk.co.pelmedor.crm.product.management.model.search;

import uk.co.pelmedor.crm.common.entities.SearchParameter;

public enum RatePlanSearchParameters implements SearchParameter {
    CREATED_DATE, PROPERTY_TYPE, RATE_PLAN_NAME, RATE_PLAN_STATUS
}
