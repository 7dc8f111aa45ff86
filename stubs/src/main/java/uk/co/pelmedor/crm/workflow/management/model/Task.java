// Stand-in for the maker's Task model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Task {
    private String id;
    private String name;
    private String description;
    private TaskStatus taskStatus;
    private Priority priority;
    private OffsetDateTime createdDate;
    private OffsetDateTime dueDate;
    private Satisfaction satisfaction;
    private List<ResolutionTemplate> resolutionTemplates = new ArrayList<>();
    private List<LinkedParty> linkedParties = new ArrayList<>();
    private List<LinkedTask> linkedTasks = new ArrayList<>();
    private List<LinkedConcern> linkedConcerns = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();
    private String bucketId;
    private String bucketName;
    private String workflowId;
    private String workflowName;
    private String incidentId;
    private String incidentName;

    public String getId() {
        return id;
    }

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

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public OffsetDateTime getCreatedDate() {
        return createdDate;
    }

    public OffsetDateTime getDueDate() {
        return dueDate;
    }

    public void setDueDate(OffsetDateTime dueDate) {
        this.dueDate = dueDate;
    }

    public Satisfaction getSatisfaction() {
        return satisfaction;
    }

    public List<ResolutionTemplate> getResolutionTemplates() {
        return resolutionTemplates;
    }

    public List<LinkedParty> getLinkedParties() {
        return linkedParties;
    }

    public List<LinkedTask> getLinkedTasks() {
        return linkedTasks;
    }

    public List<LinkedConcern> getLinkedConcerns() {
        return linkedConcerns;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    public void setIncidentName(String incidentName) {
        this.incidentName = incidentName;
    }

    /** The name of the first linked party in the given role, or null. */
    public String getLinkedPartyName(PartyRole role) {
        return linkedParties.stream().filter(p -> p.getPartyRole() == role).map(LinkedParty::getPartyName).findFirst().orElse(null);
    }

    public String getAssignedTo() {
        return getLinkedPartyName(PartyRole.ASSIGNED_TO);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Task other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
