// Stand-in for the maker's AgentAppointmentInstruction (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.market.model.MarketRole;

public class AgentAppointmentInstruction {
    private String mprn;
    private String contractId;
    private String serviceContractId;
    private String agentMpid;
    private MarketRole marketRole;
    private ZonedDateTime effectiveFromDate;

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setServiceContractId(String serviceContractId) {
        this.serviceContractId = serviceContractId;
    }

    public void setAgentMpid(String agentMpid) {
        this.agentMpid = agentMpid;
    }

    public void setMarketRole(MarketRole marketRole) {
        this.marketRole = marketRole;
    }

    public void setEffectiveFromDate(ZonedDateTime effectiveFromDate) {
        this.effectiveFromDate = effectiveFromDate;
    }
}
