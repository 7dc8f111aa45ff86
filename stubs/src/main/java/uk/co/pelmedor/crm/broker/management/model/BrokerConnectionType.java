// Stand-in for the maker's BrokerConnectionType enum (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

public enum BrokerConnectionType {
    SHARED, CONNECTION_PER_PRODUCT
}
