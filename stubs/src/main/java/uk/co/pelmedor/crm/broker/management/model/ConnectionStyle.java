// Stand-in for the maker's ConnectionStyle enum (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

public enum ConnectionStyle {
    PULL
}
