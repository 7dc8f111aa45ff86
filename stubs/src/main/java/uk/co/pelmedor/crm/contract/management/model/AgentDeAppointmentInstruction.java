// Stand-in for the maker's AgentDeAppointmentInstruction (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.market.model.MarketRole;

public class AgentDeAppointmentInstruction {
    private String mprn;
    private ZonedDateTime registrationDate;
    private String contractId;
    private String serviceContractId;
    private String agentMpid;
    private MarketRole marketRole;
    private TerminationReason terminationReason;
    private ZonedDateTime effectiveToDate;

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public void setRegistrationDate(ZonedDateTime registrationDate) {
        this.registrationDate = registrationDate;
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

    public void setTerminationReason(TerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    public void setEffectiveToDate(ZonedDateTime effectiveToDate) {
        this.effectiveToDate = effectiveToDate;
    }
}
