// Part of the stand-in back end: the product management records that the in-memory product services share (tariffs, devices, subscriptions, rate plans, price factor packs, network charges, discounts, product contract definitions), seeded from the seed file and kept for the life of the program; a rate plan is stored with its effective prices (EffectivePrices), and one made without a property type gets ANY, the type that covers every property.
package uk.co.pelmedor.crm.product.management.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.discount.management.model.Discounter;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.crm.product.management.contract.model.LegalTemplateDefinition;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.ProductTypeSummary;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.RatePlanSummary;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.crm.sales.management.client.InMemoryQuotationService;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;

final class ProductStore {

    /** Map keys such as rate plan assignment keys and distribution regions are objects, so they are written as pairs. */
    private static final Gson GSON = SeedData.GSON.newBuilder().enableComplexMapKeySerialization().create();

    static final List<ElectricityTariff> ELECTRICITY_TARIFFS = SeedData.list("electricityTariffs", ElectricityTariff.class);
    static final List<GasTariff> GAS_TARIFFS = SeedData.list("gasTariffs", GasTariff.class);
    static final List<Device> DEVICES = SeedData.list("devices", Device.class);
    static final List<Subscription> SUBSCRIPTIONS = SeedData.list("subscriptions", Subscription.class);
    static final List<ProductTypeSummary> PRODUCT_TYPES = SeedData.list("productTypes", ProductTypeSummary.class);
    static final List<ElectricityRatePlan> ELECTRICITY_RATE_PLANS = priced(SeedData.list("electricityRatePlans", ElectricityRatePlan.class));
    static final List<GasRatePlan> GAS_RATE_PLANS = SeedData.list("gasRatePlans", GasRatePlan.class);
    static final List<ElectricityRegionsRatePlans> ELECTRICITY_REGIONS_RATE_PLANS = priced(SeedData.list("electricityRegionsRatePlans", ElectricityRegionsRatePlans.class));
    static final List<GasRegionsRatePlans> GAS_REGIONS_RATE_PLANS = SeedData.list("gasRegionsRatePlans", GasRegionsRatePlans.class);
    static final List<ElectricityPriceFactorPack> ELECTRICITY_PRICE_FACTOR_PACKS = SeedData.list("electricityPriceFactorPacks", ElectricityPriceFactorPack.class);
    static final List<GasPriceFactorPack> GAS_PRICE_FACTOR_PACKS = SeedData.list("gasPriceFactorPacks", GasPriceFactorPack.class);
    static final List<DistributionNetworkCharge> DISTRIBUTION_NETWORK_CHARGES = SeedData.list("distributionNetworkCharges", DistributionNetworkCharge.class);
    static final List<TransmissionNetworkCharge> TRANSMISSION_NETWORK_CHARGES = SeedData.list("transmissionNetworkCharges", TransmissionNetworkCharge.class);
    static final List<Discounter.Descriptor> DISCOUNTERS = SeedData.list("discounters", Discounter.Descriptor.class);
    static final List<ProductContractDefinition> PRODUCT_CONTRACTS = SeedData.list("productContractDefinitions", ProductContractDefinition.class);
    static final List<ContractCondition> CONTRACT_CONDITIONS = SeedData.list("contractConditions", ContractCondition.class);
    static final List<LegalTemplateDefinition> LEGAL_TEMPLATES = SeedData.list("legalTemplateDefinitions", LegalTemplateDefinition.class);

    /** The ids of the rate plans stored for the regions of a regions rate plan assigned to a tariff, which the rate plan searches and lists leave out. */
    static final Set<String> REGION_RATE_PLAN_IDS = new HashSet<>();

    private ProductStore() {
    }

    /** The seed rate plans with their effective prices, as the server stores them. */
    private static <T> List<T> priced(List<T> ratePlans) {
        ratePlans.forEach(EffectivePrices::fill);
        return ratePlans;
    }

    /** The rate plans that the rate plan searches and lists show: none that a quotation or a region (REGION_RATE_PLAN_IDS) holds as its own. */
    static <T> List<T> listed(List<T> ratePlans) {
        Set<String> quotations = ((InMemoryQuotationService) PelmedorManagementService.inMemory(QuotationService.class)).ratePlanIds();
        return ratePlans.stream().filter(p -> !quotations.contains(idOf(p)) && !REGION_RATE_PLAN_IDS.contains(idOf(p))).toList();
    }

    /** What a tariff says about the rate plans assigned to it. */
    static RatePlanSummary ratePlanSummary(int count) {
        return new RatePlanSummary(count, count == 1 ? "1 rate plan" : count + " rate plans");
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T record) {
        return record == null ? null : GSON.fromJson(GSON.toJsonTree(record), (Class<T>) record.getClass());
    }

    /** Copies of the records in a list the caller may change, as a list read from the server is. */
    static <T> List<T> copies(List<T> records) {
        return records.stream().map(ProductStore::copy).collect(Collectors.toCollection(ArrayList::new));
    }

    /** A copy of the record with the given field set, for the fields the models only let the server set. */
    @SuppressWarnings("unchecked")
    static <T> T with(T record, String field, Object value) {
        JsonObject json = GSON.toJsonTree(record).getAsJsonObject();
        json.add(field, GSON.toJsonTree(value));
        return GSON.fromJson(json, (Class<T>) record.getClass());
    }

    /** A record of the given type with the given fields, for the models that only the server fills in. */
    static <T> T record(Class<T> type, Map<String, ?> fields) {
        return GSON.fromJson(GSON.toJsonTree(fields), type);
    }

    /** The record's fields by name, for the requests that the models only let the caller fill in. */
    static JsonObject fields(Object record) {
        return GSON.toJsonTree(record).getAsJsonObject();
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static String idOf(Object record) {
        JsonObject json = GSON.toJsonTree(record).getAsJsonObject();
        return json.has("id") ? json.get("id").getAsString() : null;
    }

    static <T> Optional<T> find(List<T> records, String id) {
        return records.stream().filter(r -> id != null && id.equals(idOf(r))).findFirst();
    }

    static <T> Call<T> get(List<T> records, String id) {
        return find(records, id).map(r -> Answers.ok(copy(r))).orElseGet(Answers::notFound);
    }

    static <T> Call<T> create(List<T> records, T record) {
        return Answers.ok(copy(store(records, record)));
    }

    /** Stores a copy of the record under a new id (a rate plan with its effective prices and a property type) and returns the stored record. */
    static <T> T store(List<T> records, T record) {
        JsonObject json = GSON.toJsonTree(record).getAsJsonObject();
        json.addProperty("id", newId());
        json.addProperty("createdDate", ZonedDateTime.now().toString());
        json.addProperty("lastModifiedDate", ZonedDateTime.now().toString());
        if (record instanceof RatePlanLite && !json.has("propertyType")) {
            json.addProperty("propertyType", PropertyType.ANY.name());
        }
        @SuppressWarnings("unchecked")
        T stored = GSON.fromJson(json, (Class<T>) record.getClass());
        EffectivePrices.fill(stored);
        records.add(stored);
        return stored;
    }

    static <T> Call<T> update(List<T> records, T record) {
        String id = idOf(record);
        for (int i = 0; i < records.size(); i++) {
            if (Objects.equals(id, idOf(records.get(i)))) {
                T stored = with(record, "lastModifiedDate", ZonedDateTime.now());
                EffectivePrices.fill(stored);
                records.set(i, stored);
                return Answers.ok(copy(stored));
            }
        }
        return Answers.notFound();
    }

    static <T> Call<Void> delete(List<T> records, String id) {
        return records.removeIf(r -> Objects.equals(id, idOf(r))) ? Answers.ok(null) : Answers.notFound();
    }
}
