// Part of the stand-in back end: WorkflowManagementServices on tasks, buckets, workflows, incidents and
// tags kept in memory, seeded from "tasks", "buckets", "workflows", "incidents" and "tags". A task
// belongs to the bucket, workflow and incident named by its bucketId, workflowId and incidentId.
package uk.co.pelmedor.crm.workflow.management.service.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.common.base.CaseFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.templates.model.schema.Template;
import uk.co.pelmedor.crm.templates.model.schema.TemplateField;
import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Incident;
import uk.co.pelmedor.crm.workflow.management.model.StatisticSummary;
import uk.co.pelmedor.crm.workflow.management.model.StatisticsQueryResponse;
import uk.co.pelmedor.crm.workflow.management.model.StatisticsTypes;
import uk.co.pelmedor.crm.workflow.management.model.Tag;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;

public class InMemoryWorkflowManagementServices implements WorkflowManagementServices {

    private final List<Task> tasks = SeedData.list("tasks", Task.class);
    private final List<Bucket> buckets = SeedData.list("buckets", Bucket.class);
    private final List<Workflow> workflows = SeedData.list("workflows", Workflow.class);
    private final List<Incident> incidents = SeedData.list("incidents", Incident.class);
    private final List<Tag> tags = SeedData.list("tags", Tag.class);

    /** A field of a record that its model does not offer a getter for, read from its JSON form. */
    private static String field(Object record, String name) {
        JsonElement value = SeedData.GSON.toJsonTree(record).getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A copy of the record with a new id (and for tasks a created date), for the create calls. */
    private static <T> T withNewId(T record, Class<T> type) {
        JsonObject json = SeedData.GSON.toJsonTree(record).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        if (type == Task.class) {
            json.addProperty("createdDate", OffsetDateTime.now().toString());
        }
        return SeedData.GSON.fromJson(json, type);
    }

    /**
     * A copy of the record (SeedData.copy) in which a task keeps the dates among its additional
     * properties as LocalDate, the value a form's date field takes; the JSON copy gives them as text.
     */
    private static <T> T copy(T record) {
        T copy = SeedData.copy(record);
        if (record instanceof Task task) {
            task.getAdditionalProperties().forEach((key, value) -> {
                if (value instanceof LocalDate) {
                    ((Task) copy).getAdditionalProperties().put(key, value);
                }
            });
        }
        return copy;
    }

    private static List<Task> copies(List<Task> tasks) {
        return tasks.stream().map(InMemoryWorkflowManagementServices::copy).collect(Collectors.toList());
    }

    private static <T> Optional<T> find(List<T> records, Function<T, String> id, String value) {
        return records.stream().filter(r -> Objects.equals(id.apply(r), value)).findFirst();
    }

    private static <T> Call<T> get(List<T> records, Function<T, String> id, String value) {
        return find(records, id, value).map(r -> Answers.ok(copy(r))).orElseGet(Answers::notFound);
    }

    private static <T> Call<T> update(List<T> records, Function<T, String> id, T record) {
        return find(records, id, id.apply(record)).map(old -> {
            records.set(records.indexOf(old), SeedData.copy(record));
            return Answers.ok(SeedData.copy(record));
        }).orElseGet(Answers::notFound);
    }

    private static <T> Call<T> create(List<T> records, T record, Class<T> type) {
        T stored = withNewId(record, type);
        records.add(stored);
        return Answers.ok(SeedData.copy(stored));
    }

    private List<Task> tasksIn(String container, String id) {
        return tasks.stream().filter(t -> Objects.equals(field(t, container), id)).toList();
    }

    private static boolean overdue(Task task) {
        return task.getTaskStatus() != TaskStatus.CLOSED && task.getDueDate() != null && task.getDueDate().isBefore(OffsetDateTime.now());
    }

    private Call<Integer> countOverdue(String container, String id) {
        return Answers.ok((int) tasksIn(container, id).stream().filter(InMemoryWorkflowManagementServices::overdue).count());
    }

    private Call<Boolean> delete(List<?> records, Object record, String container, String id) {
        boolean removed = records.remove(record);
        if (container != null) {
            tasks.removeAll(tasksIn(container, id));
        }
        return Answers.ok(removed);
    }

    @Override
    public Call<List<Task>> getAllTasks() {
        return Answers.ok(copies(tasks));
    }

    @Override
    public Call<Task> getTaskById(String id) {
        return get(tasks, Task::getId, id);
    }

    @Override
    public Call<Task> createTask(Task task) {
        return create(tasks, task, Task.class);
    }

    @Override
    public Call<Task> updateTaskStatusById(String id, TaskStatus status) {
        return find(tasks, Task::getId, id).map(t -> {
            t.setTaskStatus(status);
            return Answers.ok(copy(t));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<Boolean> deleteTaskById(String id) {
        return Answers.ok(tasks.removeIf(t -> t.getId().equals(id)));
    }

    @Override
    public Call<List<Bucket>> getAllBuckets() {
        return Answers.ok(SeedData.copies(buckets));
    }

    @Override
    public Call<Bucket> getBucketById(String id) {
        return get(buckets, Bucket::getId, id);
    }

    @Override
    public Call<Bucket> createBucket(Bucket bucket) {
        return create(buckets, bucket, Bucket.class);
    }

    @Override
    public Call<Bucket> updateBucket(Bucket bucket) {
        return update(buckets, Bucket::getId, bucket);
    }

    @Override
    public Call<Boolean> deleteBucketAndAssociatedTasks(String id) {
        return delete(buckets, find(buckets, Bucket::getId, id).orElse(null), "bucketId", id);
    }

    @Override
    public Call<List<Task>> getTasksInBucket(String bucketId) {
        return Answers.ok(copies(tasksIn("bucketId", bucketId)));
    }

    @Override
    public Call<Integer> countAllOverdueTasksInABucket(String bucketId) {
        return countOverdue("bucketId", bucketId);
    }

    @Override
    public Call<List<Workflow>> getAllWorkflows() {
        return Answers.ok(SeedData.copies(workflows));
    }

    @Override
    public Call<Workflow> getWorkflowById(String id) {
        return get(workflows, Workflow::getId, id);
    }

    @Override
    public Call<Workflow> updateWorkflow(Workflow workflow) {
        return update(workflows, Workflow::getId, workflow);
    }

    @Override
    public Call<Boolean> deleteWorkflowAndAssociations(String id) {
        return delete(workflows, find(workflows, Workflow::getId, id).orElse(null), "workflowId", id);
    }

    @Override
    public Call<List<Task>> getTasksInWorkflow(String workflowId) {
        return Answers.ok(copies(tasksIn("workflowId", workflowId)));
    }

    @Override
    public Call<Integer> countAllOverdueTasksInAWorkflow(String workflowId) {
        return countOverdue("workflowId", workflowId);
    }

    @Override
    public Call<List<Incident>> getAllIncidents() {
        return Answers.ok(SeedData.copies(incidents));
    }

    @Override
    public Call<Incident> createIncident(Incident incident) {
        return create(incidents, incident, Incident.class);
    }

    @Override
    public Call<Boolean> deleteIncidentById(String id) {
        return delete(incidents, find(incidents, Incident::getId, id).orElse(null), null, id);
    }

    @Override
    public Call<List<Task>> getTasksForIncident(String incidentId) {
        return Answers.ok(copies(tasksIn("incidentId", incidentId)));
    }

    @Override
    public Call<Integer> countAllOverdueTasksInAIncident(String incidentId) {
        return countOverdue("incidentId", incidentId);
    }

    /** For each kind of container, the tasks that belong to one of that kind, by status. */
    @Override
    public Call<StatisticsQueryResponse> getAllContainersCount() {
        StatisticsQueryResponse response = new StatisticsQueryResponse();
        Map.of(StatisticsTypes.BUCKETS, "bucketId", StatisticsTypes.WORKFLOWS, "workflowId", StatisticsTypes.INCIDENTS, "incidentId")
                .forEach((type, container) -> {
                    List<Task> contained = tasks.stream().filter(t -> field(t, container) != null).toList();
                    response.getEntityStatistics().put(type, new StatisticSummary(contained.size(),
                            contained.stream().filter(t -> t.getTaskStatus() == TaskStatus.TO_DO).count(),
                            contained.stream().filter(t -> t.getTaskStatus() == TaskStatus.IN_PROGRESS).count(),
                            contained.stream().filter(t -> t.getTaskStatus() == TaskStatus.CLOSED).count(),
                            (int) contained.stream().filter(InMemoryWorkflowManagementServices::overdue).count()));
                });
        return Answers.ok(response);
    }

    @Override
    public Call<List<Tag>> getAllTags() {
        return Answers.ok(SeedData.copies(tags));
    }

    @Override
    public Call<Tag> createTag(Tag tag) {
        return create(tags, tag, Tag.class);
    }

    @Override
    public Call<String> setTagToTask(String taskId, Tag tag) {
        return find(tasks, Task::getId, taskId).map(t -> {
            t.getTags().removeIf(existing -> Objects.equals(existing.getId(), tag.getId()));
            t.getTags().add(SeedData.copy(tag));
            return Answers.ok("Tag " + tag.getName() + " set to task " + taskId);
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<List<Tag>> getTagsAssignedToTask(String taskId) {
        return find(tasks, Task::getId, taskId).map(t -> Answers.ok(SeedData.copies(t.getTags()))).orElseGet(Answers::notFound);
    }

    /**
     * Stores the submitted fields as the task's additional properties, under the upper underscore
     * keys the resolve forms read: the form data holds each field as {id, value} in a list of its
     * section, nested by page and section id. A date field's value, the start of its day in London
     * time with London's offset, is stored as that LocalDate, the value a form's date field takes.
     */
    @Override
    public Call<String> submitForm(String taskId, TemplateServices.TemplateId templateId, String formData) {
        return find(tasks, Task::getId, taskId).map(t -> {
            Set<String> dateFields = dateFields(templateId);
            SeedData.formFields(formData).forEach((id, value) -> {
                String key = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, id);
                if (value == null) {
                    t.getAdditionalProperties().remove(key);
                } else if (dateFields.contains(id)) {
                    t.getAdditionalProperties().put(key, OffsetDateTime.parse(value.getAsString()).toLocalDate());
                } else {
                    t.getAdditionalProperties().put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            });
            return Answers.ok("Form " + templateId + " submitted for task " + taskId);
        }).orElseGet(Answers::notFound);
    }

    private static Set<String> dateFields(TemplateServices.TemplateId templateId) {
        Template template;
        try {
            template = PelmedorManagementService.inMemory(TemplateServices.class).getTemplate(templateId).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return template == null ? Set.of() : template.getPageSet().getPages().stream()
                .flatMap(page -> page.getSectionSet().getSections().stream()).flatMap(section -> section.getFields().stream())
                .filter(field -> "Date".equals(field.getComponentType())).map(TemplateField::getId).collect(Collectors.toSet());
    }
}
