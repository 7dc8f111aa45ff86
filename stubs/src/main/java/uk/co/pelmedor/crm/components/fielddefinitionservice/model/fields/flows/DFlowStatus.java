// Stand-in for the maker's status of an industry data flow definition
// (uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows).
package uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows;

public enum DFlowStatus {
    ACTIVE("Active");

    private final String description;

    DFlowStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
