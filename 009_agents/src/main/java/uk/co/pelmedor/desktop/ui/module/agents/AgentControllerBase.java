/*
 * Base for agent controllers. It holds the injected shell and service client plus an observable
 * agent. Subclasses listen on agentProperty and redraw whenever setAgent stores a new agent.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import jakarta.inject.Inject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.Initializable;

import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public abstract class AgentControllerBase implements Initializable {


    @Inject
    protected CrmShell shell;

    @Inject
    protected IndustryAgentServices industryAgentServices;

    /**
     * Setting the same reference again does not notify listeners, so a refresh needs a new agent
     * object, such as the one the service returns.
     */
    private final ObjectProperty<IndustryAgentContractReference> agent = new SimpleObjectProperty<>(this, "agent");

    public IndustryAgentContractReference getAgent() {
        return agent.get();
    }

    public ObjectProperty<IndustryAgentContractReference> agentProperty() {
        return agent;
    }

    public void setAgent(IndustryAgentContractReference agent) {
        this.agent.set(agent);
    }
}
