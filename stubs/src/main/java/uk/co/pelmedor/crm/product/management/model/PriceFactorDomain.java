// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.PriceFactorDomain.
package uk.co.pelmedor.crm.product.management.model;

public enum PriceFactorDomain {
    BOTH, STANDING_CHARGE, UNIT_RATE
}
