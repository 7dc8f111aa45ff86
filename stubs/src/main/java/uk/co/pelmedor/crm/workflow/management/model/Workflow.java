// Stand-in for the maker's Workflow model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public class Workflow {
    private String id;
    private String name;
    private TaskStatus workflowTasksStatus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TaskStatus getWorkflowTasksStatus() {
        return workflowTasksStatus;
    }

    public void setWorkflowTasksStatus(TaskStatus workflowTasksStatus) {
        this.workflowTasksStatus = workflowTasksStatus;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Workflow other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
