// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.DistributionChargeStatus.
package uk.co.pelmedor.crm.product.management.model;

public enum DistributionChargeStatus {
    IN_USE
}
