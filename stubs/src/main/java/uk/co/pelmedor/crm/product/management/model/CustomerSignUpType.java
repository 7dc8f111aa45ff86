// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.CustomerSignUpType.
package uk.co.pelmedor.crm.product.management.model;

public enum CustomerSignUpType {
    LEGACY_CUSTOMER, NEW_CUSTOMER
}
