// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.FactorValueType: what kind of value a price factor holds.
package uk.co.pelmedor.crm.product.management.model;

public enum FactorValueType {
    KWH, AMOUNT_PER_DAY, AMOUNT_PER_KW, AMOUNT_PER_KWH, AMOUNT_PER_THERM, PERCENTAGE, YEARLY_CHARGE, CURVE,
    DISTRIBUTION_NETWORK_CHARGE, TRANSMISSION_NETWORK_CHARGE
}
