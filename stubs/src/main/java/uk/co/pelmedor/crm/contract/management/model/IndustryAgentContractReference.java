// Stand-in for the maker's IndustryAgentContractReference (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.util.List;

import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.crm.user.management.service.model.Contact;

public class IndustryAgentContractReference {
    private String id;
    private String agentName;
    private MarketRole marketRole;
    private String marketParticipantId;
    private String contractReference;
    private String serviceReference;
    private String serviceLevelReference;
    private RelationshipType relationshipType;
    private RelationshipStatus relationshipStatus;
    private Contact generalContact;
    private List<Contact> keyContacts;
    private List<AgentCapability> agentCapabilities;
    private List<AgentCharge> agentCharges;

    public String getId() {
        return id;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public MarketRole getMarketRole() {
        return marketRole;
    }

    public void setMarketRole(MarketRole marketRole) {
        this.marketRole = marketRole;
    }

    public String getMarketParticipantId() {
        return marketParticipantId;
    }

    public void setMarketParticipantId(String marketParticipantId) {
        this.marketParticipantId = marketParticipantId;
    }

    public String getContractReference() {
        return contractReference;
    }

    public void setContractReference(String contractReference) {
        this.contractReference = contractReference;
    }

    public String getServiceReference() {
        return serviceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public String getServiceLevelReference() {
        return serviceLevelReference;
    }

    public void setServiceLevelReference(String serviceLevelReference) {
        this.serviceLevelReference = serviceLevelReference;
    }

    public RelationshipType getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(RelationshipType relationshipType) {
        this.relationshipType = relationshipType;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(RelationshipStatus relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public Contact getGeneralContact() {
        return generalContact;
    }

    public void setGeneralContact(Contact generalContact) {
        this.generalContact = generalContact;
    }

    public List<Contact> getKeyContacts() {
        return keyContacts;
    }

    public List<AgentCapability> getAgentCapabilities() {
        return agentCapabilities;
    }

    public void setAgentCapabilities(List<AgentCapability> agentCapabilities) {
        this.agentCapabilities = agentCapabilities;
    }

    public List<AgentCharge> getAgentCharges() {
        return agentCharges;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof IndustryAgentContractReference other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
