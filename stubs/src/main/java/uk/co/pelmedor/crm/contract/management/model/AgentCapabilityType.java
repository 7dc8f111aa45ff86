// Stand-in for the maker's AgentCapabilityType (uk.co.pelmedor.crm.contract.management.model): the
// services that an industry agent is appointed for, one for each agent role (MarketRole).
package uk.co.pelmedor.crm.contract.management.model;

public enum AgentCapabilityType {
    HALF_HOURLY_DATA_AGGREGATION,
    HALF_HOURLY_DATA_COLLECTION,
    HALF_HOURLY_METER_OPERATION,
    NON_HALF_HOURLY_DATA_AGGREGATION,
    NON_HALF_HOURLY_DATA_COLLECTION,
    NON_HALF_HOURLY_METER_OPERATION,
    PRIORITY_SERVICES_REGISTER
}
