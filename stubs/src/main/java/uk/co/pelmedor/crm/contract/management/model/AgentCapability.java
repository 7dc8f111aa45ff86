// Stand-in for the maker's AgentCapability (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public class AgentCapability {
    private AgentCapabilityType capabilityType;
    private AgentCapabilityLevel capabilityLevel;

    public AgentCapabilityType getCapabilityType() {
        return capabilityType;
    }

    public void setCapabilityType(AgentCapabilityType capabilityType) {
        this.capabilityType = capabilityType;
    }

    public AgentCapabilityLevel getCapabilityLevel() {
        return capabilityLevel;
    }

    public void setCapabilityLevel(AgentCapabilityLevel capabilityLevel) {
        this.capabilityLevel = capabilityLevel;
    }
}
