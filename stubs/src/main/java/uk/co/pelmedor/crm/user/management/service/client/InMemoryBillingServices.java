// Stand-in billing service: the "bills" and "billingGroups" of the seed file (kept in their JSON form),
// the contracts of the in-memory user services, and the monthly consumption figures
// ("electricityConsumptions", "gasConsumptions"); bills are rendered as a one-page PDF or as CSV.
package uk.co.pelmedor.crm.user.management.service.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.audit.trail.services.client.InMemoryAuditTrailServices;
import uk.co.pelmedor.crm.billingengine.model.AssignmentType;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.BillStatus;
import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.billingengine.model.ScheduleStatus;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupJobDescription;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingJobStatus;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualBillRequest;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedBillRequest;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.discount.management.model.Discounter;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.product.management.client.ProductManagementServices;
import uk.co.pelmedor.crm.session.management.service.client.InMemorySessionServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityConsumption;
import uk.co.pelmedor.crm.user.management.service.model.GasConsumption;
import uk.co.pelmedor.crm.user.management.service.model.RecentHistory;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class InMemoryBillingServices implements BillingServices {

    private final List<JsonObject> bills = SeedData.list("bills", JsonObject.class);
    private final List<JsonObject> groups = SeedData.list("billingGroups", JsonObject.class);
    private final List<JsonObject> schedules = new ArrayList<>();
    private final List<JsonObject> jobs = new ArrayList<>();
    private final List<ElectricityConsumption> electricityConsumptions = SeedData.list("electricityConsumptions", ElectricityConsumption.class);
    private final List<GasConsumption> gasConsumptions = SeedData.list("gasConsumptions", GasConsumption.class);

    @Override
    public Call<List<Bill>> getCustomerBills(String customerId) {
        return Answers.ok(customerBills(customerId));
    }

    @Override
    public Call<List<Bill>> getBillingGroupBills(String billingGroupId) {
        return group(billingGroupId).map(g -> {
            Set<String> contractIds = new HashSet<>();
            array(g, "contracts").forEach(c -> contractIds.add(text(c.getAsJsonObject(), "contractId")));
            return Answers.ok(bills(b -> contractIds.contains(text(b, "contractId"))));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<List<String>> getAllowedBillOperations(String billId) {
        return bill(billId).map(b -> Answers.ok(Arrays.stream(BillStatus.values()).map(Enum::name)
                .filter(s -> !s.equals(text(b, "billStatus"))).toList())).orElseGet(Answers::notFound);
    }

    @Override
    public Call<Bill> executeBillOperation(String billId, String operation) {
        return bill(billId).map(b -> {
            b.addProperty("billStatus", BillStatus.valueOf(operation).name());
            return Answers.ok(SeedData.GSON.fromJson(b, Bill.class));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ResponseBody> getBillPdfUrl(String billId) {
        return bill(billId).map(b -> {
            List<String> lines = new ArrayList<>(List.of(text(b, "title"), "Bill " + billId + ", contract " + text(b, "contractId"),
                    "Due " + text(b, "dueDate"), "Total charges GBP " + String.format("%.2f", b.get("totalCharges").getAsDouble() / 100), ""));
            array(b, "charges").forEach(c -> lines.add("Charge GBP " + c.getAsJsonObject().get("totalFee")));
            return Answers.ok(ResponseBody.create(pdf(lines), MediaType.get("application/pdf")));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ResponseBody> getBillCsvUrl(String billId) {
        return bill(billId).map(b -> {
            StringBuilder csv = new StringBuilder("billId,registerId,readingTo,totalFee\n");
            array(b, "charges").forEach(c -> {
                JsonObject units = c.getAsJsonObject().getAsJsonObject("unitsUsed");
                csv.append(billId).append(',').append(units == null ? "" : text(units, "registerId")).append(',')
                        .append(units == null ? "" : text(units, "to")).append(',').append(c.getAsJsonObject().get("totalFee")).append('\n');
            });
            return Answers.ok(ResponseBody.create(csv.toString(), MediaType.get("text/csv")));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<List<RecentHistory>> getRecentBillingHistory(String customerId) {
        List<Bill> customerBills = customerBills(customerId);
        List<RecentHistory> history = new ArrayList<>();
        double balance = customerBills.stream().mapToDouble(b -> b.getTotalCharges() - b.getTotalAmountPaid()).sum() / 100;
        history.add(new RecentHistory("Balance", "Today", ZonedDateTime.now().toLocalDate().toString(), balance));
        customerBills.stream().sorted(Comparator.comparing(Bill::getCreatedDate, Comparator.nullsLast(Comparator.reverseOrder())))
                .forEach(b -> history.add(new RecentHistory(b.getTitle(), String.valueOf(b.getPaymentState()),
                        b.getCreatedDate() == null ? "" : b.getCreatedDate().toLocalDate().toString(), b.getTotalCharges() / 100)));
        return Answers.ok(history);
    }

    @Override
    public Call<List<ElectricityConsumption>> getElectricityConsumption(String customerId) {
        return Answers.ok(SeedData.copies(electricityConsumptions.stream().filter(c -> Objects.equals(c.getCustomerId(), customerId)).toList()));
    }

    @Override
    public Call<List<GasConsumption>> getGasConsumption(String customerId) {
        return Answers.ok(SeedData.copies(gasConsumptions.stream().filter(c -> Objects.equals(c.getCustomerId(), customerId)).toList()));
    }

    @Override
    public Call<String> submitManualActualBill(ManualActualBillRequest request) {
        return job(request, "MANUAL_ACTUAL");
    }

    @Override
    public Call<String> submitManualEstimatedBill(ManualEstimatedBillRequest request) {
        return job(request, "MANUAL_ESTIMATED");
    }

    @Override
    public Call<List<BillingGroup>> getBillingGroups(String customerId) {
        return Answers.ok(groups.stream().filter(g -> Objects.equals(text(g, "customerId"), customerId)).map(this::toGroup).toList());
    }

    @Override
    public Call<BillingGroup> createBillingGroup(BillingGroup billingGroup) {
        JsonObject json = SeedData.GSON.toJsonTree(billingGroup).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        array(json, "contracts");
        array(json, "thirdPartyEmailAddressesForBilling");
        if (!json.has("paymentMandates")) {
            json.add("paymentMandates", new JsonObject());
        }
        groups.add(json);
        InMemoryAuditTrailServices.record(text(json, "id"), billingGroup.getCustomerId(), "BILLING_GROUP_CREATED");
        return Answers.ok(toGroup(json));
    }

    @Override
    public Call<BillingGroup> updateBillingGroup(BillingGroup billingGroup) {
        return change(billingGroup.getId(), g -> g.asMap().putAll(SeedData.GSON.toJsonTree(billingGroup).getAsJsonObject().asMap()));
    }

    @Override
    public Call<String> deleteBillingGroup(String billingGroupId) {
        Optional<JsonObject> group = group(billingGroupId);
        group.ifPresent(g -> {
            groups.remove(g);
            InMemoryAuditTrailServices.record(billingGroupId, text(g, "customerId"), "BILLING_GROUP_DELETED");
        });
        return group.isPresent() ? Answers.ok("Billing group deleted.") : Answers.notFound();
    }

    @Override
    public Call<List<BillingGroupJobDescription>> getBillingGroupJobDescriptions(String billingGroupId) {
        return Answers.ok(jobs.stream().filter(j -> Objects.equals(text(j, "billingGroupId"), billingGroupId))
                .map(j -> SeedData.GSON.fromJson(j, BillingGroupJobDescription.class)).toList());
    }

    @Override
    public Call<BillingGroup> addContractsToBillingGroup(List<BillingGroupContract> contracts, String billingGroupId) {
        return change(billingGroupId, g -> contracts.forEach(c -> array(g, "contracts").add(SeedData.GSON.toJsonTree(c))));
    }

    @Override
    public Call<BillingGroup> removeContractsFromBillingGroup(String billingGroupId, List<String> contractIds) {
        return change(billingGroupId, g -> array(g, "contracts").asList().removeIf(c -> contractIds.contains(text(c.getAsJsonObject(), "contractId"))));
    }

    @Override
    public Call<BillingGroup> addMandateToBillingGroup(BillingGroupPaymentMandate mandate, MandateUsageMode usageMode, String billingGroupId) {
        return change(billingGroupId, g -> {
            if (!g.has("paymentMandates") || !g.get("paymentMandates").isJsonObject()) {
                g.add("paymentMandates", new JsonObject());
            }
            JsonArray mandates = array(g.getAsJsonObject("paymentMandates"), usageMode.name());
            // a billing group has one default mandate: a new one replaces it
            if (usageMode == MandateUsageMode.DEFAULT) {
                mandates.asList().clear();
            }
            mandates.add(SeedData.GSON.toJsonTree(mandate));
        });
    }

    @Override
    public Call<BillingGroup> removeMandateFromBillingGroup(String billingGroupId, String mandateId) {
        return change(billingGroupId, g -> {
            if (g.has("paymentMandates") && g.get("paymentMandates").isJsonObject()) {
                g.getAsJsonObject("paymentMandates").asMap().values()
                        .forEach(list -> list.getAsJsonArray().asList().removeIf(m -> Objects.equals(text(m.getAsJsonObject(), "mandateId"), mandateId)));
            }
        });
    }

    @Override
    public Call<BillingGroup> addThirdPartyEMailAddressToBillingGroup(String address, String billingGroupId) {
        return change(billingGroupId, g -> array(g, "thirdPartyEmailAddressesForBilling").add(address));
    }

    @Override
    public Call<BillingGroup> removeThirdPartyEMailAddressFromBillingGroup(String address, String billingGroupId) {
        return change(billingGroupId, g -> array(g, "thirdPartyEmailAddressesForBilling").asList().removeIf(a -> a.getAsString().equals(address)));
    }

    @Override
    public Call<BillingGroup> setBillingAddressOnBillingGroup(SummarizedAddress address, String billingGroupId) {
        return change(billingGroupId, g -> g.add("billingAddress", SeedData.GSON.toJsonTree(InMemoryUserServices.addresses().find(InMemoryUserServices.addresses().store(address)))));
    }

    @Override
    public Call<BillingGroup> removeBillingAddressFromBillingGroup(String billingGroupId) {
        return change(billingGroupId, g -> g.remove("billingAddress"));
    }

    @Override
    public Call<BillingGroup> setBillingContactOnBillingGroup(Contact contact, String billingGroupId) {
        return change(billingGroupId, g -> g.add("billingContact", SeedData.GSON.toJsonTree(contact)));
    }

    @Override
    public Call<BillingGroup> removeBillingContactFromBillingGroup(String billingGroupId) {
        return change(billingGroupId, g -> g.remove("billingContact"));
    }

    @Override
    public Call<BillingGroup> setCompanyInformationOnBillingGroup(String companyName, String companyRegistrationNumber, String billingGroupId) {
        return change(billingGroupId, g -> {
            g.addProperty("companyName", companyName);
            g.addProperty("companyRegistrationNumber", companyRegistrationNumber);
        });
    }

    @Override
    public Call<BillingGroup> removeCompanyInformationFromBillingGroup(String billingGroupId) {
        return change(billingGroupId, g -> {
            g.remove("companyName");
            g.remove("companyRegistrationNumber");
        });
    }

    @Override
    public Call<ContractBillingSchedule> createContractBillingSchedule(ContractBillingSchedule schedule) {
        JsonObject json = SeedData.GSON.toJsonTree(schedule).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        schedules.add(json);
        return Answers.ok(SeedData.GSON.fromJson(json, ContractBillingSchedule.class));
    }

    @Override
    public Call<ContractBillingSchedule> updateContractBillingSchedule(ContractBillingSchedule schedule) {
        JsonObject json = SeedData.GSON.toJsonTree(schedule).getAsJsonObject();
        schedules.removeIf(s -> Objects.equals(text(s, "id"), schedule.getId()));
        schedules.add(json);
        groups.stream().filter(g -> g.has("billingSchedule") && Objects.equals(text(g.getAsJsonObject("billingSchedule"), "id"), schedule.getId()))
                .forEach(g -> g.add("billingSchedule", json.deepCopy()));
        return Answers.ok(SeedData.GSON.fromJson(json, ContractBillingSchedule.class));
    }

    @Override
    public Call<List<String>> getContractBillingScheduleAllowedOperations(String billingGroupId, String scheduleId) {
        return schedule(billingGroupId, scheduleId).map(s -> Answers.ok(Arrays.stream(ScheduleStatus.values()).map(Enum::name)
                .filter(n -> !n.equals(text(s, "status"))).toList())).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ContractBillingSchedule> executeContractBillingScheduleOperation(String billingGroupId, String scheduleId, String operation) {
        return schedule(billingGroupId, scheduleId).map(s -> {
            s.addProperty("status", ScheduleStatus.valueOf(operation).name());
            return Answers.ok(SeedData.GSON.fromJson(s, ContractBillingSchedule.class));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<BillingGroup> assignContractScheduleToBillingGroup(String billingGroupId, String scheduleId, AssignmentType assignmentType) {
        return schedules.stream().filter(s -> Objects.equals(text(s, "id"), scheduleId)).findFirst()
                .map(s -> change(billingGroupId, g -> g.add("billingSchedule", s.deepCopy()))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<BillingGroup> unAssignContractScheduleFromBillingGroup(String billingGroupId, String scheduleId, AssignmentType assignmentType) {
        return schedule(billingGroupId, scheduleId).isEmpty() ? Answers.notFound() : change(billingGroupId, g -> g.remove("billingSchedule"));
    }

    @Override
    public Call<List<Discounter.Descriptor>> getDiscounters(DiscounterTarget target, String productType) {
        return ProductManagementServices.productDiscountersService().getDiscounters(target, productType);
    }

    @Override
    public Call<List<DiscounterApplicability>> addElectricityDiscounterToContract(DiscounterApplicability applicability, String contractId) {
        return addDiscounter(applicability, contractId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addGasDiscounterToContract(DiscounterApplicability applicability, String contractId) {
        return addDiscounter(applicability, contractId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addDeviceDiscounterToContract(DiscounterApplicability applicability, String contractId) {
        return addDiscounter(applicability, contractId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addSubscriptionDiscounterToContract(DiscounterApplicability applicability, String contractId) {
        return addDiscounter(applicability, contractId);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeElectricityDiscounterFromContract(String contractId, String applicabilityId) {
        return removeDiscounter(contractId, applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeGasDiscounterFromContract(String contractId, String applicabilityId) {
        return removeDiscounter(contractId, applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeDeviceDiscounterFromContract(String contractId, String applicabilityId) {
        return removeDiscounter(contractId, applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeSubscriptionDiscounterFromContract(String contractId, String applicabilityId) {
        return removeDiscounter(contractId, applicabilityId);
    }

    private Call<List<DiscounterApplicability>> addDiscounter(DiscounterApplicability applicability, String contractId) {
        JsonObject json = SeedData.GSON.toJsonTree(applicability).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        return discounters(users().changeContract(contractId, c -> array(c, "discounterApplicabilities").add(json)));
    }

    private Call<List<DiscounterApplicability>> removeDiscounter(String contractId, String applicabilityId) {
        return discounters(users().changeContract(contractId, c -> array(c, "discounterApplicabilities").asList()
                .removeIf(d -> Objects.equals(text(d.getAsJsonObject(), "id"), applicabilityId))));
    }

    private static Call<List<DiscounterApplicability>> discounters(ServiceContract contract) {
        return contract == null ? Answers.notFound() : Answers.ok(contract.getDiscounterApplicabilities());
    }

    private List<Bill> customerBills(String customerId) {
        Set<String> contractIds = users().contractsOf(customerId).stream().map(ServiceContract::getId).collect(Collectors.toSet());
        return bills(b -> contractIds.contains(text(b, "contractId")));
    }

    /**
     * Stores a queued job of the request's billing group (its "billingGroupId", or the id of its "billingGroup"), of the
     * bill type given, or of its own request type for an ad hoc request, by the signed-in user.
     */
    public Call<String> job(Object request, String billType) {
        JsonObject json = SeedData.GSON.toJsonTree(request).getAsJsonObject();
        String billingGroupId = json.has("billingGroup") ? text(json.getAsJsonObject("billingGroup"), "id") : text(json, "billingGroupId");
        if (group(billingGroupId).isEmpty()) {
            return Answers.error(400, "Unknown billing group " + billingGroupId);
        }
        JsonObject job = new JsonObject();
        job.addProperty("id", UUID.randomUUID().toString());
        job.addProperty("billingGroupId", billingGroupId);
        job.addProperty("createdDate", ZonedDateTime.now().toString());
        job.addProperty("createdByUserLogin", InMemorySessionServices.signedIn());
        job.addProperty("billType", billType);
        job.add("requestType", json.get("requestType"));
        job.addProperty("billingJobStatus", BillingJobStatus.QUEUED.name());
        jobs.add(job);
        return Answers.ok("Billing job " + text(job, "id") + " created.");
    }

    private List<Bill> bills(Predicate<JsonObject> filter) {
        return bills.stream().filter(filter).map(b -> SeedData.GSON.fromJson(b, Bill.class)).collect(Collectors.toList());
    }

    private Optional<JsonObject> bill(String billId) {
        return bills.stream().filter(b -> Objects.equals(text(b, "id"), billId)).findFirst();
    }

    private Optional<JsonObject> group(String billingGroupId) {
        return groups.stream().filter(g -> Objects.equals(text(g, "id"), billingGroupId)).findFirst();
    }

    private Optional<JsonObject> schedule(String billingGroupId, String scheduleId) {
        return group(billingGroupId).map(g -> g.getAsJsonObject("billingSchedule")).filter(s -> Objects.equals(text(s, "id"), scheduleId));
    }

    private Call<BillingGroup> change(String billingGroupId, Consumer<JsonObject> change) {
        return group(billingGroupId).map(g -> {
            change.accept(g);
            InMemoryAuditTrailServices.record(billingGroupId, text(g, "customerId"), "BILLING_GROUP_UPDATED");
            return Answers.ok(toGroup(g));
        }).orElseGet(Answers::notFound);
    }

    private BillingGroup toGroup(JsonObject json) {
        return SeedData.GSON.fromJson(json, BillingGroup.class);
    }

    private static InMemoryUserServices users() {
        return (InMemoryUserServices) PelmedorManagementService.inMemory(UserServices.class);
    }

    private static JsonArray array(JsonObject json, String name) {
        if (!json.has(name) || !json.get(name).isJsonArray()) {
            json.add(name, new JsonArray());
        }
        return json.getAsJsonArray(name);
    }

    private static String text(JsonObject json, String field) {
        JsonElement value = json == null ? null : json.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A one-page PDF with the given lines of text in Helvetica. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        lines.forEach(l -> text.append(" (").append(String.valueOf(l).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '"));
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
