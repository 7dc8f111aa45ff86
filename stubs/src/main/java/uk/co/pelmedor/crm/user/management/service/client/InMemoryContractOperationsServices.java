// Stand-in contract operations: an operation moves a contract of the in-memory user services to the
// contract status it names; the contract list of the browser and its status counts are built from the
// contracts of the user services; tariff (product contract) histories start from each contract's own product contract.
package uk.co.pelmedor.crm.user.management.service.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.contract.management.model.CSCContractPseudoStatus;
import uk.co.pelmedor.crm.contract.management.model.CSCStatusSummaries;
import uk.co.pelmedor.crm.contract.management.model.ContractSearchResultItem;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ProductContractAssignmentStatus;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentDetailed;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentRequest;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractHistoryDetailed;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class InMemoryContractOperationsServices implements ContractOperationsServices {

    private final List<JsonObject> definitions = SeedData.list("productContractDefinitions", JsonObject.class);
    private final List<JsonObject> assignments = new ArrayList<>();

    @Override
    public Call<CSCStatusSummaries> getCSCStatusSummaries() {
        List<ContractSearchResultItem> items = items();
        JsonArray summaries = new JsonArray();
        for (CSCContractPseudoStatus pseudoStatus : CSCContractPseudoStatus.values()) {
            JsonObject summary = new JsonObject();
            JsonObject statuses = new JsonObject();
            int count = 0;
            for (ContractStatus status : pseudoStatus.getStatuses()) {
                int n = (int) items.stream().filter(i -> i.getContractStatus() == status).count();
                statuses.addProperty(status.name(), n);
                count += n;
            }
            summary.addProperty("contractPseudoStatus", pseudoStatus.name());
            summary.add("contractStatuses", statuses);
            summary.addProperty("count", count);
            summaries.add(summary);
        }
        JsonObject result = new JsonObject();
        result.add("statusSummaries", summaries);
        return Answers.ok(SeedData.GSON.fromJson(result, CSCStatusSummaries.class));
    }

    @Override
    public Call<List<ContractSearchResultItem>> getServiceContractsByStatus(List<ContractStatus> statuses) {
        return Answers.ok(items().stream().filter(i -> statuses.contains(i.getContractStatus())).toList());
    }

    @Override
    public Call<List<String>> getElectricityContractAllowedOperations(String contractId) {
        return allowedOperations(users().getElectricitySupplyContractById(contractId));
    }

    @Override
    public Call<List<String>> getGasContractAllowedOperations(String contractId) {
        return allowedOperations(users().getGasSupplyContractById(contractId));
    }

    @Override
    public Call<List<String>> getDeviceContractAllowedOperations(String contractId) {
        return allowedOperations(users().getDeviceContract(contractId));
    }

    @Override
    public Call<List<String>> getSubscriptionContractAllowedOperations(String contractId) {
        return allowedOperations(users().getSubscriptionContract(contractId));
    }

    @Override
    public Call<ElectricitySupplyContract> executeElectricityContractOperation(String contractId, String operation) {
        return execute(contractId, operation, ElectricitySupplyContract.class);
    }

    @Override
    public Call<GasSupplyContract> executeGasContractOperation(String contractId, String operation) {
        return execute(contractId, operation, GasSupplyContract.class);
    }

    @Override
    public Call<DeviceContract> executeDeviceContractOperation(String contractId, String operation) {
        return execute(contractId, operation, DeviceContract.class);
    }

    @Override
    public Call<SubscriptionContract> executeSubscriptionContractOperation(String contractId, String operation) {
        return execute(contractId, operation, SubscriptionContract.class);
    }

    @Override
    public Call<ServiceContractProductContractHistoryDetailed> getProductContractHistoryForServiceContract(String serviceContractId) {
        return Answers.ok(history(serviceContractId));
    }

    @Override
    public Call<ServiceContractProductContractHistoryDetailed> assignProductContractToServiceContract(ServiceContractProductContractAssignmentRequest request) {
        JsonObject assignment = SeedData.GSON.toJsonTree(request).getAsJsonObject().getAsJsonObject("contractAssignment");
        String serviceContractId = text(assignment, "serviceContractId");
        Optional<JsonObject> definition = definitions.stream().filter(d -> Objects.equals(text(d, "id"), text(assignment, "productContractId"))).findFirst();
        if (definition.isEmpty()) {
            return Answers.error(400, "Unknown product contract " + text(assignment, "productContractId"));
        }
        history(serviceContractId);
        String start = assignment.has("startDate") ? text(assignment, "startDate") : ZonedDateTime.now().toString();
        // without an end of its own, the new tariff runs to the end of the one it supersedes
        String[] endDate = {text(assignment, "endDate")};
        assignments.stream().filter(a -> Objects.equals(text(a, "serviceContractId"), serviceContractId))
                .filter(a -> ProductContractAssignmentStatus.ACTIVE.name().equals(text(a, "status"))).forEach(a -> {
                    endDate[0] = endDate[0] == null ? text(a, "endDate") : endDate[0];
                    a.addProperty("status", ProductContractAssignmentStatus.SUPERSEDED.name());
                    // end dates are inclusive: the old tariff ends the day before the new one starts
                    a.addProperty("endDate", ZonedDateTime.parse(start).minusDays(1).toString());
                });
        assignments.add(assignment(serviceContractId, definition.get(), start, endDate[0]));
        return Answers.ok(history(serviceContractId));
    }

    @Override
    public Call<ServiceContractProductContractHistoryDetailed> updateProductContractAssignment(ServiceContractProductContractAssignmentDetailed assignment) {
        Optional<JsonObject> stored = assignments.stream().filter(a -> Objects.equals(text(a, "id"), assignment.getId())).findFirst();
        if (stored.isEmpty()) {
            return Answers.notFound();
        }
        JsonObject changed = SeedData.GSON.toJsonTree(assignment).getAsJsonObject();
        stored.get().add("startDate", changed.get("startDate"));
        stored.get().add("endDate", changed.get("endDate"));
        return Answers.ok(history(text(stored.get(), "serviceContractId")));
    }

    /** One browser entry for each stored contract, in the product category of its kind. */
    private static List<ContractSearchResultItem> items() {
        return users().allContractCopies().stream().map(contract -> {
            JsonObject json = SeedData.GSON.toJsonTree(contract).getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String field : List.of("id", "contractStatus", "productTypeId", "supplyStartDate", "expiryDate", "createdDate", "lastModifiedDate")) {
                item.add(field, json.get(field));
            }
            try {
                CustomerLite customer = users().getCustomer(contract.getCustomerId()).execute().body();
                if (customer != null) {
                    item.addProperty("customerName", customer.getFirstName() + " " + customer.getLastName());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (contract.getProductContractDefinition() != null) {
                item.addProperty("pcdId", contract.getProductContractDefinition().getId());
                item.addProperty("pcdName", contract.getProductContractDefinition().getName());
            }
            item.addProperty("productCategoryId", switch (contract) {
                case EnergySupplyContract<?> _ -> "EnergySupply";
                case DeviceContract _ -> "Devices";
                case SubscriptionContract _ -> "Subscriptions";
                default -> null;
            });
            return SeedData.GSON.fromJson(item, ContractSearchResultItem.class);
        }).toList();
    }

    /** The history of the service contract; a contract without one starts with its own product contract. */
    private ServiceContractProductContractHistoryDetailed history(String serviceContractId) {
        if (assignments.stream().noneMatch(a -> Objects.equals(text(a, "serviceContractId"), serviceContractId))) {
            users().allContractCopies().stream().filter(c -> Objects.equals(c.getServiceContractId(), serviceContractId) && c.getProductContractDefinition() != null)
                    .findFirst().ifPresent(c -> assignments.add(assignment(serviceContractId,
                            SeedData.GSON.toJsonTree(c.getProductContractDefinition()).getAsJsonObject(),
                            c.getStartDate() == null ? null : c.getStartDate().toString(),
                            c.getExpiryDate() == null ? null : c.getExpiryDate().toString())));
        }
        JsonArray list = new JsonArray();
        assignments.stream().filter(a -> Objects.equals(text(a, "serviceContractId"), serviceContractId)).forEach(list::add);
        JsonObject history = new JsonObject();
        history.add("contractAssignments", list);
        return SeedData.GSON.fromJson(history, ServiceContractProductContractHistoryDetailed.class);
    }

    private static JsonObject assignment(String serviceContractId, JsonObject definition, String startDate, String endDate) {
        JsonObject assignment = new JsonObject();
        assignment.addProperty("id", UUID.randomUUID().toString());
        assignment.addProperty("serviceContractId", serviceContractId);
        assignment.add("productContractDefinition", definition.deepCopy());
        assignment.addProperty("status", ProductContractAssignmentStatus.ACTIVE.name());
        assignment.addProperty("startDate", startDate);
        assignment.addProperty("endDate", endDate);
        assignment.addProperty("createdDate", ZonedDateTime.now().toString());
        return assignment;
    }

    private static Call<List<String>> allowedOperations(Call<? extends ServiceContract> contract) {
        try {
            ServiceContract found = contract.execute().body();
            return found == null ? Answers.notFound() : Answers.ok(Arrays.stream(ContractStatus.values())
                    .filter(s -> s != found.getContractStatus()).map(Enum::name).toList());
        } catch (IOException e) {
            return Answers.error(500, e.getMessage());
        }
    }

    private static <T extends ServiceContract> Call<T> execute(String contractId, String operation, Class<T> type) {
        ContractStatus status = ContractStatus.valueOf(operation);
        ServiceContract changed = users().changeContract(contractId, c -> {
            c.addProperty("contractStatus", status.name());
            c.addProperty("lastModifiedDate", ZonedDateTime.now().toString());
        });
        return type.isInstance(changed) ? Answers.ok(type.cast(changed)) : Answers.notFound();
    }

    private static InMemoryUserServices users() {
        return (InMemoryUserServices) PelmedorManagementService.inMemory(UserServices.class);
    }

    private static String text(JsonObject json, String field) {
        JsonElement value = json == null ? null : json.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
