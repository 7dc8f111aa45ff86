// Stand-in for the maker's model DFlow (uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows).
package uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows;

public class DFlow {

    private String description;
    private String externalNotes;
    private Integer flowCounter;
    private String name;
    private String owner;
    private DFlowStatus status;
    private String versionNumber;
    private boolean deleted;

    public String getDescription() {
        return description;
    }

    public String getExternalNotes() {
        return externalNotes;
    }

    public Integer getFlowCounter() {
        return flowCounter;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public DFlowStatus getStatus() {
        return status;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
