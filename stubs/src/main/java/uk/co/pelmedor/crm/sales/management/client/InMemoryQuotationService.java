// Part of the stand-in back end: QuotationService on electricity quotations kept in memory, seeded from
// "quotations" (and their consumption summaries from "quotationDataSummaries", keyed by quotation id;
// a quotation with no consumption data, as a new one, has a summary with nothing in it).
// A quotation holds a rate plan of its own, kept by the rate plan service: a new quotation is stored
// with a copy of the rate plan it was made with, and a quotation is answered with its rate plan as
// that service holds it; the rate plan searches and lists leave these rate plans out (ratePlanIds).
package uk.co.pelmedor.crm.sales.management.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.CustomerSearchRequest;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFile;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileFormat;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileType;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.sales.management.model.quotation.EmailQuotationRequest;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationDataSummaryGroup;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationGeneralSummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.ValidityPeriod;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.Customer;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;

public class InMemoryQuotationService implements QuotationService {

    private static class Summaries extends HashMap<String, QuotationDataSummaryGroup> {
    }

    private final List<ElectricityQuotation> quotations = SeedData.list("quotations", ElectricityQuotation.class);
    private final Map<String, QuotationDataSummaryGroup> summaries =
            Optional.ofNullable(SeedData.object("quotationDataSummaries", Summaries.class)).orElseGet(Summaries::new);
    private final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();

    private Optional<ElectricityQuotation> find(String id) {
        return quotations.stream().filter(q -> q.getId().equals(id)).findFirst();
    }

    @Override
    public Call<List<QuotationLite>> getAllQuotations() {
        return Answers.ok(new ArrayList<>(quotations.stream().map(q -> {
            ValidityPeriod period = q.getValidityPeriod();
            Customer customer = q.getCustomer();
            String customerName = customer == null ? null : StringUtils.isNotBlank(customer.getCompanyName()) ? customer.getCompanyName()
                    : Stream.of(customer.getFirstName(), customer.getLastName()).filter(Objects::nonNull).collect(Collectors.joining(" "));
            return new QuotationLite(q.getId(), q.getName(), q.getBrokerAgent() == null ? null : q.getBrokerAgent().getName(), customerName,
                    period == null || period.getValidFrom() == null ? null : period.getValidFrom().toLocalDate(),
                    period == null || period.getValidTo() == null ? null : period.getValidTo().toLocalDate(),
                    q.getState(), "electricity");
        }).toList()));
    }

    /** A copy of the quotation with its rate plan as the rate plan service holds it. */
    private Call<ElectricityQuotation> answer(ElectricityQuotation quotation) {
        ElectricityQuotation copy = SeedData.copy(quotation);
        if (copy.getRatePlan() != null && copy.getRatePlan().getId() != null) {
            ElectricityRatePlan ratePlan = body(ratePlans().getElectricityRatePlanById(copy.getRatePlan().getId()));
            if (ratePlan != null) {
                copy.setRatePlan(ratePlan);
            }
        }
        return Answers.ok(copy);
    }

    private static RatePlansService ratePlans() {
        return PelmedorManagementService.inMemory(RatePlansService.class);
    }

    private static <T> T body(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Call<ElectricityQuotation> getElectricityQuotation(String id) {
        return find(id).map(this::answer).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ElectricityQuotation> createElectricityQuotation(ElectricityQuotation quotation) {
        ElectricityQuotation stored = SeedData.copy(quotation);
        stored.setId(UUID.randomUUID().toString());
        stored.setRatePlan(body(ratePlans().createElectricityRatePlan(quotation.getRatePlan())));
        quotations.add(stored);
        return answer(stored);
    }

    @Override
    public Call<ElectricityQuotation> updateElectricityQuotation(ElectricityQuotation quotation) {
        return find(quotation.getId()).map(old -> {
            quotations.set(quotations.indexOf(old), SeedData.copy(quotation));
            return answer(quotation);
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<String> createElectricityQuotationPdf(String id) {
        return find(id).map(q -> {
            try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    content.newLineAtOffset(72, 700);
                    content.showText("Quotation " + q.getId() + " - " + q.getName());
                    content.endText();
                }
                document.save(out);
                pdfs.put(id, out.toByteArray());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String url = "quotations/" + id + ".pdf";
            q.setQuotationPdfUrl(url);
            return Answers.ok(url);
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ResponseBody> getElectricityQuotationPdf(String id) {
        byte[] pdf = pdfs.get(id);
        return pdf == null ? Answers.notFound() : Answers.ok(ResponseBody.create(pdf, MediaType.get("application/pdf")));
    }

    /** The ids of the quotations' own rate plans. */
    public Set<String> ratePlanIds() {
        return quotations.stream().map(ElectricityQuotation::getRatePlan).filter(Objects::nonNull).map(ElectricityRatePlan::getId).collect(Collectors.toSet());
    }

    /**
     * The stored quotation's consumption summary; one with no consumption data has nothing used on
     * any day of the year before its validity starts, so its first day is a day with the lowest use.
     */
    private Optional<QuotationDataSummaryGroup> summary(String id) {
        return find(id).map(q -> Optional.ofNullable(summaries.get(id)).orElseGet(() -> {
            int year = q.getValidityPeriod().getValidFrom().getYear() - 1;
            return SeedData.GSON.fromJson("""
                    {"year": %d, "generalSummary": {"dayWithLowest": "%d-01-01"}, "seasonalSummary": [], "yearlySummary": {"weeklyTotals": []},
                     "monthlySummary": {"monthlySummaryMapData": {}}, "dailySummary": {"dailyData": {}}}""".formatted(year, year),
                    QuotationDataSummaryGroup.class);
        }));
    }

    @Override
    public Call<QuotationGeneralSummary> getQuotationGeneralDataSummaryLite(String id) {
        return summary(id).map(summary -> Answers.ok(SeedData.copy(summary.getGeneralSummary()))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<QuotationDataSummaryGroup> getQuotationDataSummaryForGraphView(String id) {
        return summary(id).map(summary -> Answers.ok(SeedData.copy(summary))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ElectricityQuotation> attachFileToElectricityQuotation(MultipartBody.Part file, MultipartBody.Part backingData, String id,
                                                                       BackingDataFileType type, BackingDataFileFormat format) {
        return find(id).map(q -> {
            try (Buffer buffer = new Buffer()) {
                backingData.body().writeTo(buffer);
                q.getBackingDataFiles().add(SeedData.GSON.fromJson(buffer.readUtf8(), BackingDataFile.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return answer(q);
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ElectricityQuotation> removeFileFromElectricityQuotation(String id, String fileName) {
        return find(id).map(q -> {
            q.getBackingDataFiles().removeIf(f -> f.getFileName().equals(fileName));
            return answer(q);
        }).orElseGet(Answers::notFound);
    }

    /**
     * A new supply contract of the quotation's customer (the stored customer of that name and
     * company, or, when none is stored, the quotation's new customer, stored as the registration
     * form stores one) for the quoted meter (its MPRN), stored with that customer's contracts; 400
     * when the quotation names no customer.
     */
    @Override
    public Call<ElectricitySupplyContract> createElectricitySupplyContractFromQuotation(String id) {
        return find(id).map(q -> {
            JsonObject fields = SeedData.GSON.toJsonTree(q).getAsJsonObject();
            UserServices users = PelmedorManagementService.inMemory(UserServices.class);
            JsonObject wanted = new JsonObject();
            if (fields.has("customer")) {
                fields.getAsJsonObject("customer").entrySet().stream()
                        .filter(e -> List.of("firstName", "lastName", "companyName").contains(e.getKey()))
                        .forEach(e -> wanted.add(e.getKey(), e.getValue()));
            }
            List<CustomerLite> customers;
            try {
                customers = wanted.isEmpty() ? List.of() : users.search(SeedData.GSON.fromJson(wanted, CustomerSearchRequest.class)).execute().body();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (customers.isEmpty() && !wanted.isEmpty()) {
                customers = List.of(body(users.createCustomer(registrationForm(fields.getAsJsonObject("customer"), fields.get("customerType")))));
            }
            if (customers.isEmpty()) {
                return Answers.<ElectricitySupplyContract>error(400, "Quotation " + q.getName() + " names no customer.");
            }
            JsonObject meter = fields.has("meter") ? fields.getAsJsonObject("meter") : new JsonObject();
            if (fields.has("mprn")) {
                meter.add("mprn", fields.get("mprn"));
            }
            JsonObject record = new JsonObject();
            record.add("measuringPoint", meter);
            record.addProperty("description", q.getName());
            record.addProperty("contractStatus", ContractStatus.NEW.name());
            record.add("serviceContractConditions", new JsonArray());
            record.add("discounterApplicabilities", new JsonArray());
            record.add("additionalProperties", new JsonObject());
            ElectricitySupplyContract contract = SeedData.GSON.fromJson(record, ElectricitySupplyContract.class);
            contract.setSupplyStartDate(q.getValidityPeriod() == null ? null : q.getValidityPeriod().getValidFrom());
            return users.addElectricitySupplyContract(contract, customers.getFirst().getId(), "ElectricitySupply");
        }).orElseGet(Answers::notFound);
    }

    /** The registration form ({page: {section: [{id, value}, ...]}}) of the customer made in the quotation wizard, of the quotation's customer type. */
    private static String registrationForm(JsonObject customer, JsonElement customerType) {
        JsonObject entered = customer.deepCopy();
        entered.add("customerType", customerType);
        if (customer.has("contacts") && customer.getAsJsonObject("contacts").has("primary")) {
            customer.getAsJsonObject("contacts").getAsJsonObject("primary").entrySet().forEach(e -> entered.add(e.getKey(), e.getValue()));
        }
        if (customer.has("summarizedAddress")) {
            entered.add("address", customer.get("summarizedAddress"));
        }
        JsonArray section = new JsonArray();
        for (String name : List.of("salutation", "firstName", "lastName", "companyName", "customerType", "address", "emailAddress", "workTelephoneNumber")) {
            if (entered.has(name)) {
                JsonObject field = new JsonObject();
                field.addProperty("id", name);
                field.add("value", entered.get(name));
                section.add(field);
            }
        }
        return "{\"customer\": {\"details\": " + section + "}}";
    }

    @Override
    public Call<Boolean> sendElectricityQuotationToCustomer(String id) {
        return find(id).map(q -> Answers.ok(pdfs.containsKey(id))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<Boolean> sendElectricityQuotationToAgent(String id) {
        return find(id).map(q -> Answers.ok(pdfs.containsKey(id))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<Boolean> sendElectricityQuotationToEmail(EmailQuotationRequest request) {
        String id = SeedData.GSON.toJsonTree(request).getAsJsonObject().get("quotationId").getAsString();
        return find(id).map(q -> Answers.ok(pdfs.containsKey(id))).orElseGet(Answers::notFound);
    }
}
