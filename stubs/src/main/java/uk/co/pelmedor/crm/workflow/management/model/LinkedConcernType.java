// Stand-in for the maker's LinkedConcernType enum (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public enum LinkedConcernType {
    CUSTOMER, PRODUCT
}
