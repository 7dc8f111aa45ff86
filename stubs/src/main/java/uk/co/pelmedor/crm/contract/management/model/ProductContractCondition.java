// Stand-in for the maker's ProductContractCondition (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import uk.co.pelmedor.crm.product.management.contract.model.AgentType;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;

public class ProductContractCondition {
    private String name;
    private String description;
    private AgentType agentType;
    private ContractCondition contractCondition;
    private String productTypeId;
    private long sortOrder;
    private boolean mandatory;
    private boolean editable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public ContractCondition getContractCondition() {
        return contractCondition;
    }

    public void setContractCondition(ContractCondition contractCondition) {
        this.contractCondition = contractCondition;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
