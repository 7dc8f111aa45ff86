// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.TariffType.
package uk.co.pelmedor.crm.product.management.model;

public enum TariffType {
    FIXED, ONLINE, STANDARD, VARIABLE
}
