// Stand-in for the maker's RelationshipStatus (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum RelationshipStatus {
    WEAK, STRONG, PREFERRED
}
