// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.SupplyType.
package uk.co.pelmedor.crm.product.management.model;

public enum SupplyType {
    ELECTRICITY, GAS
}
