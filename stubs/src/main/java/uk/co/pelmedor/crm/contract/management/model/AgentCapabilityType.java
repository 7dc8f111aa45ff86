// Stand-in for the maker's AgentCapabilityType (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum AgentCapabilityType {
}
