// Stand-in for the maker's PartyRole enum (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public enum PartyRole {
    ASSIGNED_TO, REPORTED_BY
}
