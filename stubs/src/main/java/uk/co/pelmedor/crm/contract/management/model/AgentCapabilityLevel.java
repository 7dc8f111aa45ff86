// Stand-in for the maker's AgentCapabilityLevel (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum AgentCapabilityLevel {
    BASIC
}
