// Stand-in for the maker's LinkedParty model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public class LinkedParty {
    private String partyId;
    private PartyRole partyRole;
    private String partyName;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public PartyRole getPartyRole() {
        return partyRole;
    }

    public void setPartyRole(PartyRole partyRole) {
        this.partyRole = partyRole;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
