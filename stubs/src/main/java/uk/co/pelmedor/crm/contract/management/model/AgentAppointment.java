// Stand-in for the maker's AgentAppointment (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.OffsetDateTime;

import uk.co.pelmedor.crm.market.model.MarketRole;

public class AgentAppointment {
    private String agentAppointmentId;
    private String agentName;
    private MarketRole marketRole;
    private String marketParticipantId;
    private AgentAppointmentStatus status;
    private OffsetDateTime appointedFrom;
    private OffsetDateTime appointedTo;
    private String terminationReason;

    public String getAgentAppointmentId() {
        return agentAppointmentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public MarketRole getMarketRole() {
        return marketRole;
    }

    public String getMarketParticipantId() {
        return marketParticipantId;
    }

    public AgentAppointmentStatus getStatus() {
        return status;
    }

    public void setStatus(AgentAppointmentStatus status) {
        this.status = status;
    }

    public OffsetDateTime getAppointedFrom() {
        return appointedFrom;
    }

    public void setAppointedFrom(OffsetDateTime appointedFrom) {
        this.appointedFrom = appointedFrom;
    }

    public OffsetDateTime getAppointedTo() {
        return appointedTo;
    }

    public String getTerminationReason() {
        return terminationReason;
    }

    public void setTerminationReason(String terminationReason) {
        this.terminationReason = terminationReason;
    }
}
