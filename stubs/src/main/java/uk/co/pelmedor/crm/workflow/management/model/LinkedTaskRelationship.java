// Stand-in for the maker's LinkedTaskRelationship enum (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public enum LinkedTaskRelationship {
    PARENT, OTHER
}
