// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.NetworkChargeStatus.
package uk.co.pelmedor.crm.product.management.model;

public enum NetworkChargeStatus {
    IN_USE
}
