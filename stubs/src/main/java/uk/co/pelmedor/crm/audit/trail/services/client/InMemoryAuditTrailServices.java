// Stand-in audit trail service: the entries of "auditTrail" in the seed file and those recorded for the changes made
// in the program (billing groups, mandates, customers: registration, name, address, contacts and status), each naming the record
// it is about ("entityId", and "customerId" where a customer owns the record), and the registration
// messages of contracts ("registrationStatusUpdates"); the latest of a stored contract without any is an empty update.
package uk.co.pelmedor.crm.audit.trail.services.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.session.management.service.client.InMemorySessionServices;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.crm.event.management.model.PaymentMandateEntityStatusUpdate;
import uk.co.pelmedor.crm.event.management.model.RegistrationStatusUpdate;
import uk.co.pelmedor.crm.user.management.service.client.InMemoryUserServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.time.ZonedDateTime;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class InMemoryAuditTrailServices implements AuditTrailServices {

    private final List<JsonObject> entries = new CopyOnWriteArrayList<>(SeedData.list("auditTrail", JsonObject.class));
    private final List<JsonObject> registrations = SeedData.list("registrationStatusUpdates", JsonObject.class);

    @Override
    public Call<List<EntityStatusUpdate<CustomerLite>>> getCustomerAccountHistory(String customerId) {
        return Answers.ok(find(e -> is(e, "entityId", customerId), new TypeToken<EntityStatusUpdate<CustomerLite>>() { }.getType()));
    }

    @Override
    public Call<List<EntityStatusUpdate<BillingGroup>>> getBillingGroupAuditTrail(String customerId, String billingGroupId) {
        return Answers.ok(find(e -> is(e, "customerId", customerId) && is(e, "entityId", billingGroupId),
                new TypeToken<EntityStatusUpdate<BillingGroup>>() { }.getType()));
    }

    @Override
    public Call<List<PaymentMandateEntityStatusUpdate>> getPaymentMandateUpdateHistory(String customerId, String mandateType, String mandateId) {
        return Answers.ok(find(e -> is(e, "customerId", customerId) && is(e, "entityId", mandateId), PaymentMandateEntityStatusUpdate.class));
    }

    @Override
    public Call<List<RegistrationStatusUpdate>> getAllCustomerContractRegistrationStatusUpdateHistory(String customerId, String contractId) {
        return Answers.ok(registrations(customerId, contractId));
    }

    @Override
    public Call<RegistrationStatusUpdate> getLatestCustomerContractRegistrationStatusUpdate(String customerId, String contractId) {
        InMemoryUserServices users = (InMemoryUserServices) PelmedorManagementService.inMemory(UserServices.class);
        if (users.contractsOf(customerId).stream().noneMatch(c -> Objects.equals(c.getId(), contractId))) {
            return Answers.notFound();
        }
        return Answers.ok(registrations(customerId, contractId).stream().max(Comparator.comparing(RegistrationStatusUpdate::getTime))
                .orElseGet(RegistrationStatusUpdate::new));
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getElectricityProductHistory(String productId) {
        return history(productId);
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getGasProductHistory(String productId) {
        return history(productId);
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getDeviceProductHistory(String productId) {
        return history(productId);
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getSubscriptionProductHistory(String productId) {
        return history(productId);
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getElectricityRatePlanHistory(String ratePlanId) {
        return history(ratePlanId);
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getGasRatePlanHistory(String ratePlanId) {
        return history(ratePlanId);
    }

    @Override
    public Call<List<EntityStatusUpdate<?>>> getPCDHistory(String pcdId) {
        return history(pcdId);
    }

    private Call<List<EntityStatusUpdate<?>>> history(String entityId) {
        return Answers.ok(find(e -> is(e, "entityId", entityId), EntityStatusUpdate.class));
    }

    private <T> List<T> find(Predicate<JsonObject> filter, Type type) {
        return entries.stream().filter(filter).map(e -> SeedData.GSON.<T>fromJson(e, type)).toList();
    }

    private List<RegistrationStatusUpdate> registrations(String customerId, String contractId) {
        return registrations.stream().filter(r -> is(r, "customerId", customerId) && is(r, "contractId", contractId))
                .map(r -> SeedData.GSON.fromJson(r, RegistrationStatusUpdate.class)).toList();
    }

    /** Records that the signed-in user did the action on the record with the given id, owned by the customer. */
    public static void record(String entityId, String customerId, String action) {
        JsonObject entry = new JsonObject();
        entry.addProperty("entityId", entityId);
        entry.addProperty("customerId", customerId);
        entry.addProperty("time", ZonedDateTime.now().toString());
        entry.addProperty("user", InMemorySessionServices.signedIn());
        entry.addProperty("action", action);
        ((InMemoryAuditTrailServices) PelmedorManagementService.inMemory(AuditTrailServices.class)).entries.add(entry);
    }

    private static boolean is(JsonObject json, String field, String value) {
        JsonElement element = json.get(field);
        return element != null && !element.isJsonNull() && Objects.equals(element.getAsString(), value);
    }
}
