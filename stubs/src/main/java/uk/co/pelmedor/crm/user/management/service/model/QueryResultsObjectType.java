// Stand-in for the maker's enum QueryResultsObjectType (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum QueryResultsObjectType {
    CUSTOMER, DEVICE_CONTRACT, ELECTRICITY_SUPPLY_CONTRACT, GAS_SUPPLY_CONTRACT, SUBSCRIPTION_CONTRACT
}
