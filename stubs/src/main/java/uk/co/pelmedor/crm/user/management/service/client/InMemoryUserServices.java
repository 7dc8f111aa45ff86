// Stand-in user management service: keeps the users, customers, contracts, readings and estimates of
// the seed file (addresses and meters through the in-memory address and meter services) and works
// on them for the life of the program.
package uk.co.pelmedor.crm.user.management.service.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.math.NumberUtils;
import com.google.gson.JsonArray;
import uk.co.pelmedor.crm.common.conditions.ConditionOutcome;
import uk.co.pelmedor.crm.audit.trail.services.client.InMemoryAuditTrailServices;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.address.hub.service.client.AddressHubServices;
import uk.co.pelmedor.crm.address.hub.service.client.InMemoryAddressHubServices;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.common.ext.passwords.PasswordUtil;
import uk.co.pelmedor.crm.contract.management.model.CustomerSearchRequest;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractCondition;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.faster.switching.service.agent.model.DomesticPremisesIndicatorUpdateRequest;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.hub.service.client.InMemoryMeterDataHubServices;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.session.management.model.ChangePasswordRequest;
import uk.co.pelmedor.crm.session.management.model.ChangePasswordWithTokenRequest;
import uk.co.pelmedor.crm.session.management.model.ResetPasswordRequest;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.model.AnnualisedAdvance;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.ContactType;
import uk.co.pelmedor.crm.user.management.service.model.ContactUpdateRequest;
import uk.co.pelmedor.crm.user.management.service.model.Contacts;
import uk.co.pelmedor.crm.user.management.service.model.Customer;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.crm.user.management.service.model.DisputeStatus;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityMeterReadingDispute;
import uk.co.pelmedor.crm.user.management.service.model.EnergySupplier;
import uk.co.pelmedor.crm.user.management.service.model.EstimatedAnnualConsumption;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.LocalMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.MeterReadingRequest;
import uk.co.pelmedor.crm.user.management.service.model.PasswordResponse;
import uk.co.pelmedor.crm.user.management.service.model.QueryResultsObjectType;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class InMemoryUserServices implements UserServices {

    /** What the seed file keeps per customer besides the customer record itself. */
    private static class CustomerDetails {
        String customerId;
        Contacts contacts;
        List<String> specialRequirements;
        Map<String, Object> personDetails;
        String previousEnergySupplierMpid;
    }

    private final List<User> users = SeedData.list("users", User.class);
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    private final List<CustomerLite> customers = SeedData.list("customers", CustomerLite.class);
    private final List<CustomerDetails> details = SeedData.list("customerDetails", CustomerDetails.class);
    private final List<ElectricitySupplyContract> electricityContracts = SeedData.list("electricitySupplyContracts", ElectricitySupplyContract.class);
    private final List<GasSupplyContract> gasContracts = SeedData.list("gasSupplyContracts", GasSupplyContract.class);
    private final List<DeviceContract> deviceContracts = SeedData.list("deviceContracts", DeviceContract.class);
    private final List<SubscriptionContract> subscriptionContracts = SeedData.list("subscriptionContracts", SubscriptionContract.class);
    private final List<EnergySupplier> energySuppliers = SeedData.list("energySuppliers", EnergySupplier.class);
    private final List<EstimatedAnnualConsumption> estimates = SeedData.list("estimatedAnnualConsumptions", EstimatedAnnualConsumption.class);
    private final List<AnnualisedAdvance> advances = SeedData.list("annualisedAdvances", AnnualisedAdvance.class);
    private final List<TraditionalMeterReading> electricityReadings = SeedData.list("electricityMeterReadings", TraditionalMeterReading.class);
    private final List<TraditionalGasMeterReading> gasReadings = SeedData.list("gasMeterReadings", TraditionalGasMeterReading.class);
    private final SecureRandom random = new SecureRandom();

    /** The stored account with the given user name, or null. */
    public User findUser(String userName) {
        return users.stream().filter(u -> Objects.equals(u.getUserName(), userName)).findFirst().orElse(null);
    }

    /** The stored contracts of all kinds that belong to the customer. */
    public List<ServiceContract> contractsOf(String customerId) {
        return allContractCopies().stream().filter(c -> Objects.equals(c.getCustomerId(), customerId)).toList();
    }

    /** Copies of the stored contracts of all kinds. */
    public List<ServiceContract> allContractCopies() {
        return allContracts().map(SeedData::copy).toList();
    }

    /** Changes the stored contract with the given id through its JSON form; the changed contract, or null. */
    public ServiceContract changeContract(String contractId, Consumer<JsonObject> change) {
        for (List<? extends ServiceContract> contracts : List.of(electricityContracts, gasContracts, deviceContracts, subscriptionContracts)) {
            for (int i = 0; i < contracts.size(); i++) {
                if (Objects.equals(contracts.get(i).getId(), contractId)) {
                    JsonObject json = SeedData.GSON.toJsonTree(contracts.get(i)).getAsJsonObject();
                    change.accept(json);
                    ServiceContract changed = SeedData.GSON.fromJson(json, contracts.get(i).getClass());
                    ((List<ServiceContract>) contracts).set(i, changed);
                    return SeedData.copy(changed);
                }
            }
        }
        return null;
    }

    @Override
    public Call<List<User>> getAllUsers() {
        List<User> result = SeedData.copies(users);
        result.forEach(u -> u.setPassword(null));
        return Answers.ok(result);
    }

    @Override
    public Call<User> updateUser(User user) {
        for (int i = 0; i < users.size(); i++) {
            User stored = users.get(i);
            if (Objects.equals(stored.getId(), user.getId())) {
                User updated = SeedData.copy(user);
                updated.setPassword(stored.getPassword());
                users.set(i, updated);
                return Answers.ok(user);
            }
        }
        return Answers.notFound();
    }

    @Override
    public Call<ResponseBody> getUserProfilePicture(String userId) {
        byte[] picture = pictures.get(userId);
        return picture == null ? Answers.notFound() : Answers.ok(ResponseBody.create(picture, MediaType.get("image/jpeg")));
    }

    @Override
    public Call<String> setUserProfilePicture(MultipartBody.Part file, String userId) {
        if (users.stream().noneMatch(u -> Objects.equals(u.getId(), userId))) {
            return Answers.notFound();
        }
        pictures.put(userId, bytes(file));
        return Answers.ok("OK");
    }

    @Override
    public Call<PasswordResponse> updatePassword(ChangePasswordRequest request) {
        User user = findUser(request.getUserName());
        if (user == null || !Objects.equals(user.getPassword(), request.getCurrentPassword())) {
            return Answers.error(401, "Invalid username or password");
        }
        return Answers.ok(setPassword(user, request.getNewPassword(), request.getConfirmNewPassword()));
    }

    @Override
    public Call<PasswordResponse> requestResetPassword(ResetPasswordRequest request) {
        User user = findUser(request.getUserName());
        if (user == null || !sameText(user.getEmail(), request.getEmail())) {
            return Answers.ok(new PasswordResponse(false, null));
        }
        String token = String.format("%06d", random.nextInt(1_000_000));
        resetTokens.put(user.getUserName(), token);
        // There is no mail server behind the stand-in: the token that would be mailed is logged.
        LoggerFactory.getLogger(getClass()).info("password reset token for {} <{}>: {}", user.getUserName(), user.getEmail(), token);
        return Answers.ok(new PasswordResponse(true, "A reset token was sent to " + user.getEmail()));
    }

    @Override
    public Call<PasswordResponse> resetPassword(ChangePasswordWithTokenRequest request) {
        User user = findUser(request.getUserName());
        if (user == null || request.getToken() == null || !request.getToken().trim().equals(resetTokens.get(user.getUserName()))) {
            return Answers.error(401, "Invalid or expired reset token.");
        }
        PasswordResponse response = setPassword(user, request.getNewPassword(), request.getConfirmNewPassword());
        if (response.isSuccessful()) {
            resetTokens.remove(user.getUserName());
        }
        return Answers.ok(response);
    }

    @Override
    public Call<List<BasicQuerySearchResults>> searchV2(String text) {
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<BasicQuerySearchResults> results = new ArrayList<>();
        for (CustomerLite customer : customers) {
            String name = name(customer);
            SummarizedAddress address = address(customer.getAddressId());
            String line = address == null ? "" : address.getFlatAddressLine();
            if (Stream.of(customer.getId(), name, customer.getCompanyName(), line).anyMatch(s -> s != null && s.toLowerCase(Locale.ROOT).contains(key))) {
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("Contact Name", name);
                parameters.put("Summarised Address", line);
                parameters.put("Status", customer.getStatus() == null ? null : customer.getStatus().name());
                results.add(new BasicQuerySearchResults(customer.getId(), QueryResultsObjectType.CUSTOMER, parameters));
            }
        }
        for (EnergySupplyContract<?> contract : energyContracts()) {
            if (contract.getId().toLowerCase(Locale.ROOT).contains(key) || (contract.getMeasuringPoint() != null && contract.getMeasuringPoint().getMprn().contains(key))) {
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("MPRN", contract.getMeasuringPoint() == null ? null : contract.getMeasuringPoint().getMprn());
                parameters.put("Contract Status", contract.getContractStatus() == null ? null : contract.getContractStatus().name());
                results.add(new BasicQuerySearchResults(contract.getId(), contract instanceof ElectricitySupplyContract
                        ? QueryResultsObjectType.ELECTRICITY_SUPPLY_CONTRACT : QueryResultsObjectType.GAS_SUPPLY_CONTRACT, parameters));
            }
        }
        return Answers.ok(results);
    }

    @Override
    public Call<List<CustomerLite>> search(CustomerSearchRequest request) {
        JsonObject wanted = SeedData.GSON.toJsonTree(request).getAsJsonObject();
        return Answers.ok(SeedData.copies(customers.stream().filter(c -> {
            JsonObject customer = SeedData.GSON.toJsonTree(c).getAsJsonObject();
            SummarizedAddress address = address(c.getAddressId());
            Contacts contacts = details(c.getId()).contacts;
            customer.add("type", customer.get("customerType"));
            customer.addProperty("town", address == null ? null : address.getBsAddressStructure().getTown());
            customer.addProperty("postalCode", address == null ? null : address.getBsAddressStructure().getPostCode());
            customer.addProperty("emailAddress", contacts.getPrimary() == null ? null : contacts.getPrimary().getEmailAddress());
            // the search form sends an empty string for each field left empty: those do not narrow the search
            return wanted.entrySet().stream().filter(e -> !e.getValue().isJsonPrimitive() || !e.getValue().getAsString().isBlank())
                    .allMatch(e -> e.getKey().equals("contractId")
                    ? contractsOf(c.getId()).stream().anyMatch(k -> k.getId().equals(e.getValue().getAsString()))
                    : customer.has(e.getKey()) && !customer.get(e.getKey()).isJsonNull()
                    && customer.get(e.getKey()).getAsString().equalsIgnoreCase(e.getValue().getAsString()));
        }).toList()));
    }

    /**
     * The registration form comes as {page: {section: [{id, value}, ...]}}: the name and address fields make
     * the customer, the e-mail and telephone fields its primary contact, any other field its details.
     */
    @Override
    public Call<CustomerLite> createCustomer(String registrationForm) {
        Map<String, JsonElement> fields = SeedData.formFields(registrationForm);
        JsonObject json = new JsonObject();
        for (String name : List.of("salutation", "firstName", "lastName", "companyName", "companyRegistrationNumber", "customerType")) {
            if (fields.get(name) != null && fields.get(name).isJsonPrimitive()) {
                json.add(name, fields.remove(name));
            }
        }
        JsonElement address = fields.remove("address");
        if (address != null && address.isJsonObject()) {
            json.addProperty("addressId", addresses().store(SeedData.GSON.fromJson(address, SummarizedAddress.class)));
        }
        json.addProperty("id", String.valueOf(100001 + customers.size()));
        json.addProperty("status", CustomerStatus.NEW.name());
        CustomerLite customer = SeedData.GSON.fromJson(json, CustomerLite.class);
        customers.add(customer);
        Contact contact = new Contact();
        contact.setContactName(name(customer));
        contact.setEmailAddress(text(fields.remove("emailAddress")));
        contact.setHomeTelephoneNumber(text(fields.remove("homeTelephoneNumber")));
        contact.setWorkTelephoneNumber(text(fields.remove("workTelephoneNumber")));
        contact.setMobileNumber(text(fields.remove("mobileNumber")));
        CustomerDetails customerDetails = details(customer.getId());
        customerDetails.contacts.setPrimary(contact);
        fields.forEach((name, value) -> customerDetails.personDetails.put(name, text(value)));
        InMemoryAuditTrailServices.record(customer.getId(), customer.getId(), "CUSTOMER_CREATED");
        return Answers.ok(SeedData.copy(customer));
    }

    @Override
    public Call<CustomerLite> getCustomer(String customerId) {
        return found(customer(customerId));
    }

    @Override
    public Call<Customer> getFullCustomer(String customerId) {
        return customer(customerId).map(c -> {
            Customer customer = new Customer();
            customer.setSalutation(c.getSalutation());
            customer.setFirstName(c.getFirstName());
            customer.setLastName(c.getLastName());
            customer.setCompanyName(c.getCompanyName());
            customer.setContacts(details(customerId).contacts);
            customer.setSummarizedAddress(address(c.getAddressId()));
            return Answers.ok(customer);
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<CustomerLite> updateCustomerBasicInfo(CustomerLite customer) {
        return updateCustomer(customer.getId(), "CUSTOMER_UPDATED", c -> {
            c.setSalutation(customer.getSalutation());
            c.setFirstName(customer.getFirstName());
            c.setLastName(customer.getLastName());
            c.setCompanyName(customer.getCompanyName());
            c.setCompanyRegistrationNumber(customer.getCompanyRegistrationNumber());
        });
    }

    @Override
    public Call<CustomerLite> setCustomerStatus(CustomerStatus status, String customerId) {
        return updateCustomer(customerId, "STATUS_CHANGED_TO_" + status.name(), c -> c.setStatus(status));
    }

    @Override
    public Call<CustomerLite> updateCustomerAddress(SummarizedAddress address, String customerId) {
        if (customer(customerId).isEmpty()) {
            return Answers.notFound();
        }
        String addressId = addresses().store(address);
        return updateCustomer(customerId, "ADDRESS_UPDATED", c -> c.setAddressId(addressId));
    }

    @Override
    public Call<SummarizedAddress> getAddress(String addressId) {
        return found(Optional.ofNullable(address(addressId)));
    }

    @Override
    public Call<Contacts> getContacts(String customerId) {
        return customer(customerId).isEmpty() ? Answers.notFound() : Answers.ok(SeedData.copy(details(customerId).contacts));
    }

    @Override
    public Call<Contacts> updateCustomerContact(ContactUpdateRequest request, String customerId) {
        return setContact(customerId, request.getContactType(), request.getContact(), "CONTACT_UPDATED");
    }

    @Override
    public Call<Contacts> removeCustomerContact(ContactType type, String customerId) {
        return setContact(customerId, type, null, "CONTACT_REMOVED");
    }

    @Override
    public Call<List<String>> getSpecialRequirements(String customerId) {
        return customer(customerId).isEmpty() ? Answers.notFound() : Answers.ok(details(customerId).specialRequirements);
    }

    @Override
    public Call<List<String>> setSpecialRequirements(List<String> specialRequirements, String customerId) {
        if (customer(customerId).isEmpty()) {
            return Answers.notFound();
        }
        details(customerId).specialRequirements = new ArrayList<>(specialRequirements);
        return Answers.ok(specialRequirements);
    }

    @Override
    public Call<Map<String, Object>> getPersonDetails(String customerId) {
        return customer(customerId).isEmpty() ? Answers.notFound() : Answers.ok(details(customerId).personDetails);
    }

    @Override
    public Call<List<ElectricitySupplyContract>> getCustomerElectricityContracts(String customerId) {
        return Answers.ok(ofCustomer(electricityContracts, customerId));
    }

    @Override
    public Call<List<GasSupplyContract>> getCustomerGasContracts(String customerId) {
        return Answers.ok(ofCustomer(gasContracts, customerId));
    }

    @Override
    public Call<List<DeviceContract>> getCustomerDevices(String customerId) {
        return Answers.ok(ofCustomer(deviceContracts, customerId));
    }

    @Override
    public Call<List<SubscriptionContract>> getCustomerSubscriptions(String customerId) {
        return Answers.ok(ofCustomer(subscriptionContracts, customerId));
    }

    @Override
    public Call<ElectricitySupplyContract> getElectricitySupplyContractById(String contractId) {
        return byId(electricityContracts, contractId);
    }

    @Override
    public Call<ElectricitySupplyContract> getElectricitySupplyContractByServiceContractId(String serviceContractId) {
        return found(electricityContracts.stream().filter(c -> Objects.equals(c.getServiceContractId(), serviceContractId)).findFirst());
    }

    @Override
    public Call<GasSupplyContract> getGasSupplyContractById(String contractId) {
        return byId(gasContracts, contractId);
    }

    @Override
    public Call<GasSupplyContract> getGasSupplyContractByServiceContractId(String serviceContractId) {
        return found(gasContracts.stream().filter(c -> Objects.equals(c.getServiceContractId(), serviceContractId)).findFirst());
    }

    @Override
    public Call<DeviceContract> getDeviceContract(String contractId) {
        return byId(deviceContracts, contractId);
    }

    @Override
    public Call<SubscriptionContract> getSubscriptionContract(String contractId) {
        return byId(subscriptionContracts, contractId);
    }

    @Override
    public Call<ServiceContract> serviceContractByMprn(String mprn) {
        return found(energyContracts().stream()
                .filter(c -> c.getMeasuringPoint() != null && Objects.equals(c.getMeasuringPoint().getMprn(), mprn))
                .map(c -> (ServiceContract) c).findFirst());
    }

    @Override
    public Call<ElectricitySupplyContract> addElectricitySupplyContract(ElectricitySupplyContract contract, String customerId, String productTypeId) {
        contract.setCustomerId(customerId);
        contract.setProductTypeId(productTypeId);
        return add(electricityContracts, contract);
    }

    @Override
    public Call<GasSupplyContract> addGasSupplyContract(GasSupplyContract contract, String customerId, String productTypeId) {
        contract.setCustomerId(customerId);
        contract.setProductTypeId(productTypeId);
        return add(gasContracts, contract);
    }

    @Override
    public Call<DeviceContract> addDeviceContract(DeviceContract contract) {
        return add(deviceContracts, contract);
    }

    @Override
    public Call<SubscriptionContract> addSubscriptionContract(SubscriptionContract contract) {
        return add(subscriptionContracts, contract);
    }

    @Override
    public Call<ServiceContractCondition> checkContractCondition(ServiceContractCondition condition, String contractId, String customerId) {
        if (allContracts().noneMatch(c -> c.getId().equals(contractId))) {
            return Answers.notFound();
        }
        // the value entered is checked against the expected one: a number must reach it, any other value equal it
        JsonObject json = SeedData.GSON.toJsonTree(condition).getAsJsonObject();
        JsonObject parameter = json.has("contractCondition") && json.getAsJsonObject("contractCondition").has("criteriaParameter")
                ? json.getAsJsonObject("contractCondition").getAsJsonObject("criteriaParameter") : new JsonObject();
        String actual = text(parameter.get("actualValue"));
        String expected = text(parameter.get("expectedValue"));
        boolean met = actual != null && (expected == null || (NumberUtils.isCreatable(actual) && NumberUtils.isCreatable(expected)
                ? NumberUtils.createDouble(actual) >= NumberUtils.createDouble(expected) : actual.equalsIgnoreCase(expected)));
        json.addProperty("outcome", (actual == null ? ConditionOutcome.PENDING : met ? ConditionOutcome.SUCCESS : ConditionOutcome.FAILURE).name());
        json.addProperty("lastModifiedDate", ZonedDateTime.now().toString());
        changeContract(contractId, c -> {
            JsonArray conditions = c.has("serviceContractConditions") ? c.getAsJsonArray("serviceContractConditions") : new JsonArray();
            conditions.asList().removeIf(k -> Objects.equals(text(k.getAsJsonObject().get("name")), condition.getName()));
            conditions.add(json);
            c.add("serviceContractConditions", conditions);
        });
        return Answers.ok(SeedData.GSON.fromJson(json, ServiceContractCondition.class));
    }

    @Override
    public Call<ElectricitySupplyContract> saveElectricityContractAdditionalProperty(String contractId, String name, String value) {
        return update(electricityContracts, contractId, c -> properties(c).put(name, value));
    }

    @Override
    public Call<GasSupplyContract> saveGasContractAdditionalProperty(String contractId, String name, String value) {
        return update(gasContracts, contractId, c -> properties(c).put(name, value));
    }

    @Override
    public Call<DeviceContract> saveDeviceContractAdditionalProperty(String contractId, String name, String value) {
        return update(deviceContracts, contractId, c -> properties(c).put(name, value));
    }

    @Override
    public Call<SubscriptionContract> saveSubscriptionContractAdditionalProperty(String contractId, String name, String value) {
        return update(subscriptionContracts, contractId, c -> properties(c).put(name, value));
    }

    @Override
    public Call<ElectricitySupplyContract> removeElectricityContractAdditionalProperty(String contractId, String name) {
        return update(electricityContracts, contractId, c -> properties(c).remove(name));
    }

    @Override
    public Call<GasSupplyContract> removeGasContractAdditionalProperty(String contractId, String name) {
        return update(gasContracts, contractId, c -> properties(c).remove(name));
    }

    @Override
    public Call<DeviceContract> removeDeviceContractAdditionalProperty(String contractId, String name) {
        return update(deviceContracts, contractId, c -> properties(c).remove(name));
    }

    @Override
    public Call<SubscriptionContract> removeSubscriptionContractAdditionalProperty(String contractId, String name) {
        return update(subscriptionContracts, contractId, c -> properties(c).remove(name));
    }

    @Override
    public Call<ElectricitySupplyContract> updateElectricityContractSignedDate(String date, String contractId) {
        return setField(electricityContracts, contractId, "signedDate", startOfDay(date));
    }

    @Override
    public Call<GasSupplyContract> updateGasContractSignedDate(String date, String contractId) {
        return setField(gasContracts, contractId, "signedDate", startOfDay(date));
    }

    @Override
    public Call<DeviceContract> updateDeviceContractSignedDate(String date, String contractId) {
        return setField(deviceContracts, contractId, "signedDate", startOfDay(date));
    }

    @Override
    public Call<SubscriptionContract> updateSubscriptionContractSignedDate(String date, String contractId) {
        return setField(subscriptionContracts, contractId, "signedDate", startOfDay(date));
    }

    @Override
    public Call<ElectricitySupplyContract> updateElectricityContractStartDate(String date, String contractId) {
        // the program sends the supply start date that its "Supply Start Date" dialog edits
        return setField(electricityContracts, contractId, "supplyStartDate", startOfDay(date));
    }

    @Override
    public Call<GasSupplyContract> updateGasContractStartDate(String date, String contractId) {
        // the program sends the supply start date that its "Supply Start Date" dialog edits
        return setField(gasContracts, contractId, "supplyStartDate", startOfDay(date));
    }

    @Override
    public Call<DeviceContract> updateDeviceContractStartDate(String date, String contractId) {
        return setField(deviceContracts, contractId, "startDate", startOfDay(date));
    }

    @Override
    public Call<SubscriptionContract> updateSubscriptionContractStartDate(String date, String contractId) {
        return setField(subscriptionContracts, contractId, "startDate", startOfDay(date));
    }

    @Override
    public Call<ElectricitySupplyContract> updateElectricityContractCoolingOff(boolean coolingOff, String contractId) {
        return update(electricityContracts, contractId, c -> c.setCoolingOff(coolingOff));
    }

    @Override
    public Call<ElectricitySupplyContract> updateElectricityContractSupplyAddress(SummarizedAddress address, String serviceContractId) {
        return electricityContracts.stream().filter(c -> Objects.equals(c.getServiceContractId(), serviceContractId)).findFirst()
                .map(c -> update(electricityContracts, c.getId(), contract -> contract.setSupplyAddress(SeedData.copy(address))))
                .orElseGet(Answers::notFound);
    }

    @Override
    public Call<ElectricityMeter> updateElectricityMeter(ElectricityMeter meter) {
        return found(Optional.ofNullable(meters().update(meter)));
    }

    @Override
    public Call<ElectricityMeter> refreshElectricityMeterByMpan(String mpan) {
        return meters().getElectricityMeterByMPRN(mpan);
    }

    @Override
    public Call<String> updateMeterDomesticIndicator(DomesticPremisesIndicatorUpdateRequest request) {
        return serviceContractByMprnExists(request.getMprn())
                ? Answers.ok("The domestic premises indicator of " + request.getMprn() + " was set to " + request.getDomesticPremisesIndicator() + ".")
                : Answers.notFound();
    }

    @Override
    public Call<EnergySupplier> getPreviousEnergySupplier(String mprn) {
        return energyContracts().stream()
                .filter(c -> c.getMeasuringPoint() != null && Objects.equals(c.getMeasuringPoint().getMprn(), mprn))
                .map(c -> details(c.getCustomerId()).previousEnergySupplierMpid).filter(Objects::nonNull).findFirst()
                .flatMap(mpid -> energySuppliers.stream().filter(s -> mpid.equals(s.getMpid())).findFirst())
                .map(s -> Answers.ok(SeedData.copy(s))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<List<EnergySupplier>> getAllEnergySuppliers() {
        return Answers.ok(SeedData.copies(energySuppliers));
    }

    @Override
    public Call<List<EstimatedAnnualConsumption>> getEstimatedAnnualConsumption(String mprn) {
        return Answers.ok(SeedData.copies(estimates.stream().filter(e -> Objects.equals(e.getMprn(), mprn)).toList()));
    }

    @Override
    public Call<List<EstimatedAnnualConsumption>> createEstimatedAnnualConsumption(List<EstimatedAnnualConsumption> estimates) {
        for (EstimatedAnnualConsumption estimate : estimates) {
            EstimatedAnnualConsumption stored = SeedData.copy(estimate);
            stored.setCreatedDate(ZonedDateTime.now());
            this.estimates.add(stored);
        }
        // the answer is the meters' estimates with the new ones among them, which the program shows in place of its own
        List<String> mprns = estimates.stream().map(EstimatedAnnualConsumption::getMprn).distinct().toList();
        return Answers.ok(SeedData.copies(this.estimates.stream().filter(e -> mprns.contains(e.getMprn())).toList()));
    }

    @Override
    public Call<List<AnnualisedAdvance>> getAnnualisedAdvance(String mprn) {
        return Answers.ok(SeedData.copies(advances.stream().filter(a -> Objects.equals(a.getMprn(), mprn)).toList()));
    }

    @Override
    public Call<List<TraditionalMeterReading>> getTraditionalElectricityMeterReadings(String mprn, String customerId, String contractId) {
        return Answers.ok(SeedData.copies(electricityReadings.stream().filter(r -> ofMeter(r, mprn, customerId, contractId)).toList()));
    }

    @Override
    public Call<List<TraditionalGasMeterReading>> getTraditionalGasMeterReadings(String mprn, String customerId, String contractId) {
        return Answers.ok(SeedData.copies(gasReadings.stream().filter(r -> ofMeter(r, mprn, customerId, contractId)).toList()));
    }

    @Override
    public Call<TraditionalMeterReading> submitElectricityMeterReadingRequest(MeterReadingRequest<TraditionalMeterReading> request) {
        return Answers.ok(store(electricityReadings, request.getMeterReading()));
    }

    @Override
    public Call<TraditionalGasMeterReading> submitGasMeterReadingRequest(MeterReadingRequest<TraditionalGasMeterReading> request) {
        return Answers.ok(store(gasReadings, request.getMeterReading()));
    }

    @Override
    public Call<List<TraditionalMeterReading>> updateTraditionalElectricityMeterReadings(List<TraditionalMeterReading> readings) {
        List<TraditionalMeterReading> updated = new ArrayList<>();
        for (TraditionalMeterReading reading : readings) {
            for (int i = 0; i < electricityReadings.size(); i++) {
                if (Objects.equals(electricityReadings.get(i).getId(), reading.getId())) {
                    electricityReadings.set(i, SeedData.copy(reading));
                    updated.add(SeedData.copy(reading));
                }
            }
        }
        return Answers.ok(updated);
    }

    @Override
    public Call<TraditionalMeterReading> createElectricityOpeningMeterReadDispute(ElectricityMeterReadingDispute dispute) {
        TraditionalMeterReading reading = dispute.getTraditionalMeterReading();
        for (int i = 0; i < electricityReadings.size(); i++) {
            if (Objects.equals(electricityReadings.get(i).getId(), reading.getId())) {
                TraditionalMeterReading disputed = SeedData.copy(electricityReadings.get(i));
                disputed.setDisputeFlag(true);
                disputed.setDisputeStatus(DisputeStatus.RAISED);
                electricityReadings.set(i, disputed);
                return Answers.ok(SeedData.copy(disputed));
            }
        }
        return Answers.notFound();
    }

    @Override
    public Call<Void> raiseMissingOpeningRead(TraditionalMeterReading reading) {
        return serviceContractByMprnExists(reading.getMprn()) ? Answers.ok(null) : Answers.notFound();
    }

    @Override
    public Call<Void> raiseMissingClosingRead(TraditionalMeterReading reading) {
        return serviceContractByMprnExists(reading.getMprn()) ? Answers.ok(null) : Answers.notFound();
    }

    @Override
    public Call<String> uploadElectricityMeterReading(MultipartBody.Part file) {
        // one register read a line: MPRN,register id,reading date (yyyy-MM-dd),value; other lines (a header) are skipped
        List<TraditionalMeterReading> read = new ArrayList<>();
        for (String line : new String(bytes(file), StandardCharsets.UTF_8).split("\\R")) {
            String[] cells = line.trim().split("\\s*,\\s*");
            if (cells.length < 4 || !cells[3].matches("\\d+")) {
                continue;
            }
            ElectricitySupplyContract contract = electricityContracts.stream()
                    .filter(c -> c.getMeasuringPoint() != null && cells[0].equals(c.getMeasuringPoint().getMprn())).findFirst().orElse(null);
            if (contract == null) {
                return Answers.error(400, "No supply contract for MPRN " + cells[0]);
            }
            TraditionalMeterReading reading = new TraditionalMeterReading();
            reading.setMprn(cells[0]);
            reading.setCustomerId(contract.getCustomerId());
            reading.setContractId(contract.getId());
            reading.setReadingDateAndTime(startOfDay(cells[2]));
            reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.ACTIVE);
            // an uploaded file holds readings collected from the meters, which the readings page reads the type of
            reading.setReadingType(ReadingType.P);
            RegisterReading registerReading = new RegisterReading();
            registerReading.setReadingType(ReadingType.P);
            registerReading.setRegisterId(cells[1]);
            registerReading.setRegisterReading(Long.parseLong(cells[3]));
            registerReading.setReadingDateTime(reading.getReadingDateAndTime());
            reading.getRegisterReadings().add(registerReading);
            read.add(reading);
        }
        read.forEach(reading -> store(electricityReadings, reading));
        return Answers.ok(read.size() + " meter reading(s) created");
    }

    private PasswordResponse setPassword(User user, String password, String confirmation) {
        if (!Objects.equals(password, confirmation)) {
            return new PasswordResponse(false, "Passwords do not match.");
        }
        if (!PasswordUtil.isGoodPassword(password)) {
            return new PasswordResponse(false, "Password is not strong enough.");
        }
        user.setPassword(password);
        return new PasswordResponse(true, null);
    }

    private static boolean sameText(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static byte[] bytes(MultipartBody.Part part) {
        try (Buffer buffer = new Buffer()) {
            part.body().writeTo(buffer);
            return buffer.readByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Optional<CustomerLite> customer(String customerId) {
        return customers.stream().filter(c -> Objects.equals(c.getId(), customerId)).findFirst().map(SeedData::copy);
    }

    /** Changes the stored customer and records the action in its account history. */
    private Call<CustomerLite> updateCustomer(String customerId, String action, Consumer<CustomerLite> change) {
        for (int i = 0; i < customers.size(); i++) {
            if (Objects.equals(customers.get(i).getId(), customerId)) {
                CustomerLite updated = SeedData.copy(customers.get(i));
                change.accept(updated);
                customers.set(i, updated);
                InMemoryAuditTrailServices.record(customerId, customerId, action);
                return Answers.ok(SeedData.copy(updated));
            }
        }
        return Answers.notFound();
    }

    private CustomerDetails details(String customerId) {
        return details.stream().filter(d -> Objects.equals(d.customerId, customerId)).findFirst().orElseGet(() -> {
            CustomerDetails created = new CustomerDetails();
            created.customerId = customerId;
            created.contacts = new Contacts();
            created.specialRequirements = new ArrayList<>();
            created.personDetails = new LinkedHashMap<>();
            details.add(created);
            return created;
        });
    }

    private Call<Contacts> setContact(String customerId, ContactType type, Object contact, String action) {
        if (customer(customerId).isEmpty()) {
            return Answers.notFound();
        }
        CustomerDetails customerDetails = details(customerId);
        JsonObject contacts = SeedData.GSON.toJsonTree(customerDetails.contacts).getAsJsonObject();
        contacts.add(type.name().toLowerCase(Locale.ROOT), SeedData.GSON.toJsonTree(contact));
        customerDetails.contacts = SeedData.GSON.fromJson(contacts, Contacts.class);
        InMemoryAuditTrailServices.record(customerId, customerId, action);
        return Answers.ok(SeedData.copy(customerDetails.contacts));
    }

    private SummarizedAddress address(String addressId) {
        return addressId == null ? null : addresses().find(addressId);
    }

    static InMemoryAddressHubServices addresses() {
        return (InMemoryAddressHubServices) PelmedorManagementService.inMemory(AddressHubServices.class);
    }

    private static InMemoryMeterDataHubServices meters() {
        return (InMemoryMeterDataHubServices) PelmedorManagementService.inMemory(MeterDataHubServices.class);
    }

    private static String name(CustomerLite customer) {
        return Stream.of(customer.getSalutation(), customer.getFirstName(), customer.getLastName())
                .filter(Objects::nonNull).reduce((a, b) -> a + " " + b).orElse("");
    }

    private List<EnergySupplyContract<?>> energyContracts() {
        List<EnergySupplyContract<?>> contracts = new ArrayList<>(electricityContracts);
        contracts.addAll(gasContracts);
        return contracts;
    }

    private Stream<ServiceContract> allContracts() {
        return Stream.of(electricityContracts, gasContracts, deviceContracts, subscriptionContracts).flatMap(List::stream);
    }

    private boolean serviceContractByMprnExists(String mprn) {
        return energyContracts().stream().anyMatch(c -> c.getMeasuringPoint() != null && Objects.equals(c.getMeasuringPoint().getMprn(), mprn));
    }

    private static <T> Call<T> found(Optional<T> record) {
        return record.map(r -> Answers.ok(SeedData.copy(r))).orElseGet(Answers::notFound);
    }

    private static <T extends ServiceContract> List<T> ofCustomer(List<T> contracts, String customerId) {
        return SeedData.copies(contracts.stream().filter(c -> Objects.equals(c.getCustomerId(), customerId)).toList());
    }

    private static <T extends ServiceContract> Call<T> byId(List<T> contracts, String contractId) {
        return found(contracts.stream().filter(c -> Objects.equals(c.getId(), contractId)).findFirst());
    }

    private static <T extends ServiceContract> Call<T> add(List<T> contracts, T contract) {
        String id = UUID.randomUUID().toString();
        JsonObject json = SeedData.GSON.toJsonTree(contract).getAsJsonObject();
        json.addProperty("id", id);
        json.addProperty("serviceContractId", id);
        json.addProperty("createdDate", ZonedDateTime.now().toString());
        // a new contract starts when it is made unless it names its start, with no conditions checked and no discounts of its own
        if (!json.has("startDate")) {
            json.add("startDate", json.get("createdDate"));
        }
        for (String list : List.of("serviceContractConditions", "discounterApplicabilities")) {
            if (!json.has(list)) {
                json.add(list, new JsonArray());
            }
        }
        T stored = SeedData.GSON.fromJson(json, (Class<T>) contract.getClass());
        contracts.add(stored);
        return Answers.ok(SeedData.copy(stored));
    }

    private static <T extends ServiceContract> Call<T> update(List<T> contracts, String contractId, Consumer<T> change) {
        for (int i = 0; i < contracts.size(); i++) {
            if (Objects.equals(contracts.get(i).getId(), contractId)) {
                T updated = SeedData.copy(contracts.get(i));
                change.accept(updated);
                updated.setLastModifiedDate(ZonedDateTime.now());
                contracts.set(i, updated);
                return Answers.ok(SeedData.copy(updated));
            }
        }
        return Answers.notFound();
    }

    private static <T extends ServiceContract> Call<T> setField(List<T> contracts, String contractId, String field, ZonedDateTime value) {
        for (int i = 0; i < contracts.size(); i++) {
            T contract = contracts.get(i);
            if (Objects.equals(contract.getId(), contractId)) {
                JsonObject json = SeedData.GSON.toJsonTree(contract).getAsJsonObject();
                json.addProperty(field, value.toString());
                T updated = SeedData.GSON.fromJson(json, (Class<T>) contract.getClass());
                contracts.set(i, updated);
                return Answers.ok(SeedData.copy(updated));
            }
        }
        return Answers.notFound();
    }

    private static Map<String, Object> properties(ServiceContract contract) {
        if (contract.getAdditionalProperties() == null) {
            contract.setAdditionalProperties(new LinkedHashMap<>());
        }
        return contract.getAdditionalProperties();
    }

    private static ZonedDateTime startOfDay(String date) {
        return date.length() > 10 ? ZonedDateTime.parse(date) : LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault());
    }

    /** A reading of the meter, for the customer and contract when those are given. */
    private static boolean ofMeter(MeterReading<?> reading, String mprn, String customerId, String contractId) {
        return Objects.equals(reading.getMprn(), mprn) && (customerId == null || customerId.equals(reading.getCustomerId()))
                && (contractId == null || contractId.equals(reading.getContractId()));
    }

    private static <T extends MeterReading<?>> T store(List<T> readings, T reading) {
        T stored = SeedData.copy(reading);
        stored.setId(UUID.randomUUID().toString());
        stored.setCreatedDate(ZonedDateTime.now());
        readings.add(stored);
        return SeedData.copy(stored);
    }
}
