// Stand-in for the maker's AgentChargeType (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum AgentChargeType {
    SERVICE_FEE_PER_DAY
}
