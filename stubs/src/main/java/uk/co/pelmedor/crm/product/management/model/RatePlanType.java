// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.RatePlanType.
package uk.co.pelmedor.crm.product.management.model;

public enum RatePlanType {
    ECONOMY_SEVEN, ECONOMY_TEN, FLAT_RATE, TIME_OF_USE
}
