// Stand-in for the maker's LinkedConcern model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public class LinkedConcern {
    private LinkedConcernType concernType;
    private String entityType;
    private String entityId;

    public LinkedConcernType getConcernType() {
        return concernType;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }
}
