// Stand-in for the maker's RelationshipType (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum RelationshipType {
    GENERAL
}
