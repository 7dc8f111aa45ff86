// Stand-in for the maker's LinkedTask model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

/**
 * Mutable task id and relationship pair, null until set.
 */
public class LinkedTask {
    private String taskId;
    private LinkedTaskRelationship relationship;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public LinkedTaskRelationship getRelationship() {
        return relationship;
    }

    public void setRelationship(LinkedTaskRelationship relationship) {
        this.relationship = relationship;
    }
}
