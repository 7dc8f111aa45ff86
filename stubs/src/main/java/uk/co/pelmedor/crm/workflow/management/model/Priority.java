// Stand-in for the maker's Priority enum (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE_ATTENTION
}
