// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.PriceFactorMode.
package uk.co.pelmedor.crm.product.management.model;

public enum PriceFactorMode {
    RESOLVE_ON_REGIONAL_PRICES, NO_OVERRIDES_YET, OVERRIDE, OVERRIDE_NOT_ALLOWED, OVERRIDE_FORBIDDEN
}
