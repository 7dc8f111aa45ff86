// Stand-in for the maker's AgentCharge (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public class AgentCharge {
    private String chargeName;
    private AgentChargeType agentChargeType;
    private Double totalWithoutVat;

    public String getChargeName() {
        return chargeName;
    }

    public void setChargeName(String chargeName) {
        this.chargeName = chargeName;
    }

    public AgentChargeType getAgentChargeType() {
        return agentChargeType;
    }

    public void setAgentChargeType(AgentChargeType agentChargeType) {
        this.agentChargeType = agentChargeType;
    }

    public Double getTotalWithoutVat() {
        return totalWithoutVat;
    }

    public void setTotalWithoutVat(Double totalWithoutVat) {
        this.totalWithoutVat = totalWithoutVat;
    }
}
