// Stand-in for the maker's LogicalConnectionType enum (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

public enum LogicalConnectionType {
    MANUAL_UPLOAD
}
