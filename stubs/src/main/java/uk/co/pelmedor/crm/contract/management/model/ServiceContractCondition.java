// Stand-in for the maker's ServiceContractCondition (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.common.conditions.ConditionOutcome;
import uk.co.pelmedor.crm.product.management.contract.model.AgentType;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;

public class ServiceContractCondition {
    private String name;
    private String description;
    private AgentType agentType;
    private ContractCondition contractCondition;
    private ConditionOutcome outcome;
    private ZonedDateTime lastModifiedDate;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public ContractCondition getContractCondition() {
        return contractCondition;
    }

    public ConditionOutcome getOutcome() {
        return outcome;
    }

    public ZonedDateTime getLastModifiedDate() {
        return lastModifiedDate;
    }
}
