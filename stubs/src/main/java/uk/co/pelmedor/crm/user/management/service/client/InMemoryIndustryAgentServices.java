// Stand-in industry agent service: the agents ("industryAgentContractReferences") and their meter
// appointments ("agentAppointments", tied to contracts and meters by "agentAppointmentLinks") of the
// seed file; instructions sent to agents are kept as the jobs of the appointment they concern.
package uk.co.pelmedor.crm.user.management.service.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointment;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointmentStatus;
import uk.co.pelmedor.crm.contract.management.model.AgentCharge;
import uk.co.pelmedor.crm.contract.management.model.AgentDeAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentFaultyMeterExchangeInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterDeenergiseInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterInvestigationInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterReenergiseInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterRelocationInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentNewMeterInstallationInstruction;
import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.contract.management.model.MeterEmergencyCreditInstruction;
import uk.co.pelmedor.crm.contract.management.model.MeteringSystemRequestInstruction;
import uk.co.pelmedor.crm.contract.management.model.RecentMeter;
import uk.co.pelmedor.crm.contract.management.model.YearMonthCount;
import uk.co.pelmedor.crm.user.management.service.model.AgentStatistics;
import uk.co.pelmedor.crm.user.management.service.model.Contact;

import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class InMemoryIndustryAgentServices implements IndustryAgentServices {

    private static final int PAGE_SIZE = 20;

    private final List<JsonObject> agents = SeedData.list("industryAgentContractReferences", JsonObject.class);
    private final List<JsonObject> appointments = SeedData.list("agentAppointments", JsonObject.class);
    private final List<JsonObject> instructions = new ArrayList<>();

    public InMemoryIndustryAgentServices() {
        for (JsonObject link : SeedData.list("agentAppointmentLinks", JsonObject.class)) {
            appointment(link.get("agentAppointmentId").getAsString()).ifPresent(a -> {
                a.add("contractId", link.get("contractId"));
                a.add("mprn", link.get("mprn"));
            });
        }
    }

    @Override
    public Call<List<IndustryAgentContractReference>> getAllAgentReferences() {
        return Answers.ok(agents.stream().map(a -> SeedData.GSON.fromJson(a, IndustryAgentContractReference.class)).toList());
    }

    @Override
    public Call<IndustryAgentContractReference> create(IndustryAgentContractReference agent) {
        JsonObject json = SeedData.GSON.toJsonTree(agent).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        agents.add(json);
        return Answers.ok(SeedData.GSON.fromJson(json, IndustryAgentContractReference.class));
    }

    @Override
    public Call<IndustryAgentContractReference> update(IndustryAgentContractReference agent) {
        return changeAgent(agent.getId(), json -> json.asMap().putAll(SeedData.GSON.toJsonTree(agent).getAsJsonObject().asMap()));
    }

    @Override
    public Call<IndustryAgentContractReference> addContactForAgentReference(Contact contact, String agentId) {
        return changeAgent(agentId, json -> array(json, "keyContacts").add(SeedData.GSON.toJsonTree(contact)));
    }

    @Override
    public Call<IndustryAgentContractReference> removeContactForAgentReference(String agentId, String contactName) {
        return changeAgent(agentId, json -> remove(array(json, "keyContacts"), "contactName", contactName));
    }

    @Override
    public Call<IndustryAgentContractReference> addAgentChargeForAgentReference(AgentCharge charge, String agentId) {
        return changeAgent(agentId, json -> array(json, "agentCharges").add(SeedData.GSON.toJsonTree(charge)));
    }

    @Override
    public Call<IndustryAgentContractReference> removeAgentChargeForAgentReference(String agentId, String chargeName) {
        return changeAgent(agentId, json -> remove(array(json, "agentCharges"), "chargeName", chargeName));
    }

    @Override
    public Call<AgentStatistics> getAgentStatistics(String agentId) {
        Optional<JsonObject> agent = agent(agentId);
        if (agent.isEmpty()) {
            return Answers.notFound();
        }
        List<JsonObject> ofAgent = ofAgent(agent.get(), a -> true);
        List<JsonObject> active = ofAgent.stream().filter(a -> !a.has("appointedTo")).toList();
        double monthly = SeedData.GSON.fromJson(agent.get(), IndustryAgentContractReference.class).getAgentCharges() == null ? 0
                : SeedData.GSON.fromJson(agent.get(), IndustryAgentContractReference.class).getAgentCharges().stream()
                .mapToDouble(c -> c.getTotalWithoutVat() == null ? 0 : c.getTotalWithoutVat()).sum() * 30 * active.size();
        long jobs = instructions.stream().filter(i -> ofAgent.stream().anyMatch(a -> Objects.equals(text(a, "mprn"), text(i, "mprn")))).count();
        long electricity = active.stream().map(a -> text(a, "mprn")).filter(m -> m != null && m.length() == 13).distinct().count();
        long gas = active.stream().map(a -> text(a, "mprn")).filter(m -> m != null && m.length() != 13).distinct().count();
        return Answers.ok(new AgentStatistics(trend(ofAgent, "appointedFrom"), trend(ofAgent, "appointedTo"), monthly, ofAgent.size(), ofAgent.size() - active.size(), (int) jobs, (int) electricity, (int) gas));
    }

    @Override
    public Call<List<RecentMeter>> getRecentMeterAppointmentsForAgent(String agentId, int page) {
        return recentMeters(agentId, page, "appointedFrom");
    }

    @Override
    public Call<List<RecentMeter>> getRecentMeterDeAppointmentsForAgent(String agentId, int page) {
        return recentMeters(agentId, page, "appointedTo");
    }

    @Override
    public Call<List<AgentAppointment>> getAllAgentAppointmentConnectionByContractId(String contractId) {
        return Answers.ok(appointments.stream().filter(a -> Objects.equals(text(a, "contractId"), contractId)).map(this::toAppointment).toList());
    }

    @Override
    public Call<AgentAppointment> createNewAgentContractAppointment(AgentAppointmentInstruction instruction) {
        JsonObject request = SeedData.GSON.toJsonTree(instruction).getAsJsonObject();
        Optional<JsonObject> agent = agents.stream().filter(a -> Objects.equals(text(a, "marketParticipantId"), text(request, "agentMpid"))).findFirst();
        if (agent.isEmpty()) {
            return Answers.error(400, "No agent with market participant id " + text(request, "agentMpid"));
        }
        JsonObject appointment = new JsonObject();
        appointment.addProperty("agentAppointmentId", UUID.randomUUID().toString());
        appointment.add("agentName", agent.get().get("agentName"));
        appointment.add("marketRole", request.has("marketRole") ? request.get("marketRole") : agent.get().get("marketRole"));
        appointment.add("marketParticipantId", agent.get().get("marketParticipantId"));
        appointment.addProperty("status", AgentAppointmentStatus.CREATED.name());
        appointment.addProperty("appointedFrom", request.has("effectiveFromDate")
                ? OffsetDateTime.parse(text(request, "effectiveFromDate").replaceAll("\\[.*]$", "")).toString() : OffsetDateTime.now().toString());
        appointment.add("contractId", request.get("contractId"));
        appointment.add("mprn", request.get("mprn"));
        appointments.add(appointment);
        return Answers.ok(toAppointment(appointment));
    }

    @Override
    public Call<AgentAppointment> updateAgentContractAppointment(AgentAppointment appointment) {
        return changeAppointment(appointment.getAgentAppointmentId(), a -> a.asMap().putAll(SeedData.GSON.toJsonTree(appointment).getAsJsonObject().asMap()));
    }

    @Override
    public Call<AgentAppointment> updateAgentAppointmentStatusById(String appointmentId, AgentAppointmentStatus status) {
        return changeAppointment(appointmentId, a -> a.addProperty("status", status.name()));
    }

    @Override
    public Call<AgentAppointment> deappointAgentContractAppointment(String appointmentId, AgentDeAppointmentInstruction instruction) {
        JsonObject request = SeedData.GSON.toJsonTree(instruction).getAsJsonObject();
        return changeAppointment(appointmentId, a -> {
            a.addProperty("appointedTo", request.has("effectiveToDate")
                    ? OffsetDateTime.parse(text(request, "effectiveToDate").replaceAll("\\[.*]$", "")).toString() : OffsetDateTime.now().toString());
            a.add("terminationReason", request.get("terminationReason"));
        });
    }

    @Override
    public Call<String> deleteAgentContractAppointment(String appointmentId) {
        return appointments.removeIf(a -> Objects.equals(text(a, "agentAppointmentId"), appointmentId))
                ? Answers.ok("Agent appointment " + appointmentId + " deleted.") : Answers.notFound();
    }

    @Override
    public Call<AgentAppointment> appointAgentAppointmentEmergencyCredit(MeterEmergencyCreditInstruction instruction) {
        return instruct("EMERGENCY_CREDIT", instruction);
    }

    @Override
    public Call<AgentAppointment> sendMeterInvestigationInstruction(AgentMeterInvestigationInstruction instruction) {
        return instruct("METER_INVESTIGATION", instruction);
    }

    @Override
    public Call<AgentAppointment> sendFaultyMeterExchangeInstruction(AgentFaultyMeterExchangeInstruction instruction) {
        return instruct("FAULTY_METER_EXCHANGE", instruction);
    }

    @Override
    public Call<AgentAppointment> sendRelocateMeterInstruction(AgentMeterRelocationInstruction instruction) {
        return instruct("METER_RELOCATION", instruction);
    }

    @Override
    public Call<AgentAppointment> sendMeterDeEnergiseInstruction(AgentMeterDeenergiseInstruction instruction) {
        return instruct("METER_DE_ENERGISE", instruction);
    }

    @Override
    public Call<AgentAppointment> sendMeterReEnergiseInstruction(AgentMeterReenergiseInstruction instruction) {
        return instruct("METER_RE_ENERGISE", instruction);
    }

    @Override
    public Call<MeteringSystemRequestInstruction> sendNewMeterInstallationInstruction(AgentNewMeterInstallationInstruction instruction) {
        JsonObject request = record("NEW_METER_INSTALLATION", instruction);
        return Answers.ok(SeedData.GSON.fromJson(request, MeteringSystemRequestInstruction.class));
    }

    @Override
    public Call<Void> requestInstallCheckMeter(MeteringSystemRequestInstruction instruction) {
        record("INSTALL_CHECK_METER", instruction);
        return Answers.ok(null);
    }

    @Override
    public Call<Boolean> sendAffirmMeteringDetails(String mprn) {
        return Answers.ok(appointments.stream().anyMatch(a -> Objects.equals(text(a, "mprn"), mprn)));
    }

    @Override
    public Call<Boolean> updateRegistrationDetails(String mprn) {
        return Answers.ok(appointments.stream().anyMatch(a -> Objects.equals(text(a, "mprn"), mprn)));
    }

    private Call<AgentAppointment> instruct(String type, Object instruction) {
        JsonObject request = record(type, instruction);
        return appointments.stream().filter(a -> Objects.equals(text(a, "mprn"), text(request, "mprn")) && !a.has("appointedTo"))
                .findFirst().map(a -> Answers.ok(toAppointment(a))).orElseGet(() -> Answers.error(400, "No agent is appointed to meter " + text(request, "mprn")));
    }

    private JsonObject record(String type, Object instruction) {
        JsonObject request = SeedData.GSON.toJsonTree(instruction).getAsJsonObject();
        request.addProperty("instructionType", type);
        instructions.add(request);
        return request;
    }

    private Call<List<RecentMeter>> recentMeters(String agentId, int page, String timeField) {
        return agent(agentId).map(agent -> Answers.ok(ofAgent(agent, a -> a.has(timeField) && a.has("mprn")).stream()
                .sorted(Comparator.comparing((JsonObject a) -> time(a, timeField)).reversed())
                .skip((long) page * PAGE_SIZE).limit(PAGE_SIZE)
                .map(a -> {
                    JsonObject meter = new JsonObject();
                    meter.add("dateAndTime", a.get(timeField));
                    meter.add("mprn", a.get("mprn"));
                    meter.addProperty("electricityMeter", text(a, "mprn").length() == 13);
                    return SeedData.GSON.fromJson(meter, RecentMeter.class);
                }).toList())).orElseGet(Answers::notFound);
    }

    // One count per month of the appointments' time field, in month order; appointments without it are left out.
    private static List<YearMonthCount> trend(List<JsonObject> appointments, String timeField) {
        Map<YearMonth, Integer> trend = new TreeMap<>();
        appointments.stream().filter(a -> a.has(timeField)).forEach(a -> trend.merge(YearMonth.from(time(a, timeField)), 1, Integer::sum));
        return trend.entrySet().stream()
                .map(e -> SeedData.GSON.fromJson("{\"yearMonth\":\"" + e.getKey() + "\",\"count\":" + e.getValue() + "}", YearMonthCount.class)).toList();
    }

    private List<JsonObject> ofAgent(JsonObject agent, Predicate<JsonObject> filter) {
        return appointments.stream().filter(a -> Objects.equals(text(a, "marketParticipantId"), text(agent, "marketParticipantId")) && filter.test(a)).toList();
    }

    private Optional<JsonObject> agent(String agentId) {
        return agents.stream().filter(a -> Objects.equals(text(a, "id"), agentId)).findFirst();
    }

    private Optional<JsonObject> appointment(String appointmentId) {
        return appointments.stream().filter(a -> Objects.equals(text(a, "agentAppointmentId"), appointmentId)).findFirst();
    }

    private Call<IndustryAgentContractReference> changeAgent(String agentId, Consumer<JsonObject> change) {
        return agent(agentId).map(a -> {
            change.accept(a);
            return Answers.ok(SeedData.GSON.fromJson(a, IndustryAgentContractReference.class));
        }).orElseGet(Answers::notFound);
    }

    private Call<AgentAppointment> changeAppointment(String appointmentId, Consumer<JsonObject> change) {
        return appointment(appointmentId).map(a -> {
            change.accept(a);
            return Answers.ok(toAppointment(a));
        }).orElseGet(Answers::notFound);
    }

    private AgentAppointment toAppointment(JsonObject json) {
        return SeedData.GSON.fromJson(json, AgentAppointment.class);
    }

    private static JsonArray array(JsonObject json, String name) {
        if (!json.has(name) || !json.get(name).isJsonArray()) {
            json.add(name, new JsonArray());
        }
        return json.getAsJsonArray(name);
    }

    private static void remove(JsonArray array, String field, String value) {
        array.asList().removeIf(e -> e.isJsonObject() && Objects.equals(text(e.getAsJsonObject(), field), value));
    }

    private static String text(JsonObject json, String field) {
        JsonElement value = json.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static OffsetDateTime time(JsonObject json, String field) {
        return OffsetDateTime.parse(text(json, field));
    }
}
