// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.contract.model.AgentType.
package uk.co.pelmedor.crm.product.management.contract.model;

public enum AgentType {
    SYSTEM, USER
}
