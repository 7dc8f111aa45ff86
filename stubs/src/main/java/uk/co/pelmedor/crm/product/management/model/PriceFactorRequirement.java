// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.PriceFactorRequirement.
package uk.co.pelmedor.crm.product.management.model;

public enum PriceFactorRequirement {
    STANDARD
}
