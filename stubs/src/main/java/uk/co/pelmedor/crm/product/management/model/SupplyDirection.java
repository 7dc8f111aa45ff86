// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.SupplyDirection.
package uk.co.pelmedor.crm.product.management.model;

public enum SupplyDirection {
    EXPORT, IMPORT
}
