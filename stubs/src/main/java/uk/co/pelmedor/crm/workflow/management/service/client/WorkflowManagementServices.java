// Stand-in for the maker's WorkflowManagementServices client (uk.co.pelmedor.crm.workflow.management.service.client).
package uk.co.pelmedor.crm.workflow.management.service.client;

import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Incident;
import uk.co.pelmedor.crm.workflow.management.model.StatisticsQueryResponse;
import uk.co.pelmedor.crm.workflow.management.model.Tag;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;

/**
 * Declares the workflow client's calls, each returning a Retrofit Call, for tasks, buckets,
 * workflows, incidents, tags and form submission; the methods carry no HTTP annotations here, only
 * their signatures.
 */
public interface WorkflowManagementServices {

    Call<List<Task>> getAllTasks();

    Call<Task> getTaskById(String id);

    Call<Task> createTask(Task task);

    Call<Task> updateTaskStatusById(String id, TaskStatus status);

    Call<Boolean> deleteTaskById(String id);

    Call<List<Bucket>> getAllBuckets();

    Call<Bucket> getBucketById(String id);

    Call<Bucket> createBucket(Bucket bucket);

    Call<Bucket> updateBucket(Bucket bucket);

    Call<Boolean> deleteBucketAndAssociatedTasks(String id);

    Call<List<Task>> getTasksInBucket(String bucketId);

    Call<Integer> countAllOverdueTasksInABucket(String bucketId);

    Call<List<Workflow>> getAllWorkflows();

    Call<Workflow> getWorkflowById(String id);

    Call<Workflow> updateWorkflow(Workflow workflow);

    Call<Boolean> deleteWorkflowAndAssociations(String id);

    Call<List<Task>> getTasksInWorkflow(String workflowId);

    Call<Integer> countAllOverdueTasksInAWorkflow(String workflowId);

    Call<List<Incident>> getAllIncidents();

    Call<Incident> createIncident(Incident incident);

    Call<Boolean> deleteIncidentById(String id);

    Call<List<Task>> getTasksForIncident(String incidentId);

    Call<Integer> countAllOverdueTasksInAIncident(String incidentId);

    Call<StatisticsQueryResponse> getAllContainersCount();

    Call<List<Tag>> getAllTags();

    Call<Tag> createTag(Tag tag);

    Call<String> setTagToTask(String taskId, Tag tag);

    Call<List<Tag>> getTagsAssignedToTask(String taskId);

    Call<String> submitForm(String taskId, TemplateServices.TemplateId templateId, String formData);
}
