// Stand-in for the maker's StatisticsTypes enum (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public enum StatisticsTypes {
    BUCKETS, WORKFLOWS, INCIDENTS
}
