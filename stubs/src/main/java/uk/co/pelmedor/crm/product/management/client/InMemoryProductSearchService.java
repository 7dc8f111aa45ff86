// Part of the stand-in back end: the in-memory ProductSearchService. It answers the requested page of the stored records of each kind that meet every search clause (status, customer or property type, name, created date, rate plans added), newest last; rate plans but the quotations' and the regions' own; devices and subscriptions of the given product type only.
package uk.co.pelmedor.crm.product.management.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.entities.SearchClause;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryProductSearchService implements ProductSearchService {

    @Override
    public Call<ProductSearchResponse<TariffLite>> searchElectricityTariffsByCriteria(ProductSearch search) {
        return page(ELECTRICITY_TARIFFS.stream().map(t -> withSummary(t, t.getRatePlanAssignments())).toList(), search);
    }

    @Override
    public Call<ProductSearchResponse<TariffLite>> searchGasTariffsByCriteria(ProductSearch search) {
        return page(GAS_TARIFFS.stream().map(t -> withSummary(t, t.getRatePlanAssignments())).toList(), search);
    }

    @Override
    public Call<ProductSearchResponse<RatePlanLite>> searchElectricityRatePlansByCriteria(ProductSearch search) {
        return page(listed(ELECTRICITY_RATE_PLANS), search);
    }

    @Override
    public Call<ProductSearchResponse<RatePlanLite>> searchGasRatePlansByCriteria(ProductSearch search) {
        return page(listed(GAS_RATE_PLANS), search);
    }

    @Override
    public Call<ProductSearchResponse<RatePlanLite>> searchElectricityRegionsRatePlansByCriteria(ProductSearch search) {
        return page(List.copyOf(ELECTRICITY_REGIONS_RATE_PLANS), search);
    }

    @Override
    public Call<ProductSearchResponse<RatePlanLite>> searchGasRegionsRatePlansByCriteria(ProductSearch search) {
        return page(List.copyOf(GAS_REGIONS_RATE_PLANS), search);
    }

    @Override
    public Call<ProductSearchResponse<Device>> searchDevicesByCriteria(ProductSearch search, String productTypeId) {
        return page(DEVICES.stream().filter(d -> Objects.equals(productTypeId, d.getProductTypeId())).toList(), search);
    }

    @Override
    public Call<ProductSearchResponse<Subscription>> searchSubscriptionsByCriteria(ProductSearch search, String productTypeId) {
        return page(SUBSCRIPTIONS.stream().filter(s -> Objects.equals(productTypeId, s.getProductTypeId())).toList(), search);
    }

    /** A copy of the tariff that says how many rate plans it has. */
    private static TariffLite withSummary(TariffLite tariff, Map<?, ?> assignments) {
        return with(tariff, "ratePlanSummary", ratePlanSummary(assignments.size()));
    }

    private static <T> Call<ProductSearchResponse<T>> page(List<? extends T> all, ProductSearch search) {
        List<? extends T> records = all.stream().filter(r -> search.getSearchClauses().stream().allMatch(c -> matches(r, c))).toList();
        int size = search.getEntriesPerPage() > 0 ? search.getEntriesPerPage() : Math.max(records.size(), 1);
        List<T> page = records.stream().skip((long) search.getPageNumber() * size).limit(size).map(r -> (T) copy(r)).toList();
        return Answers.ok(new ProductSearchResponse<>(page, records.size()));
    }

    /** Whether the record meets the clause; the parameter names the field it reads. */
    private static boolean matches(Object record, SearchClause clause) {
        JsonObject fields = fields(record);
        if (clause.getParameter() == ProductSearchParameters.PRODUCT_RATE_PLAN_ADDED) {
            boolean added = fields.has("ratePlanSummary") && fields.getAsJsonObject("ratePlanSummary").get("count").getAsInt() > 0;
            return clause.getValue().equals(added);
        }
        String field = switch (clause.getParameter().toString()) {
            case "PRODUCT_STATUS" -> "productStatus";
            case "RATE_PLAN_STATUS" -> "status";
            case "CUSTOMER_TYPE" -> "customerType";
            case "PROPERTY_TYPE" -> "propertyType";
            case "CREATED_DATE" -> "createdDate";
            default -> "name";
        };
        JsonElement element = fields.get(field);
        String value = element == null || element.isJsonNull() ? null : element.getAsString();
        return switch (clause.getOperator()) {
            case "IN" -> ((List<?>) clause.getValue()).stream().map(String::valueOf).anyMatch(v -> v.equals(value));
            case "LIKE" -> value != null && value.toLowerCase().contains(clause.getValue().toString().toLowerCase());
            case "AFTER" -> value != null && !ZonedDateTime.parse(value).toOffsetDateTime().isBefore((OffsetDateTime) clause.getValue());
            case "BEFORE" -> value != null && !ZonedDateTime.parse(value).toOffsetDateTime().isAfter((OffsetDateTime) clause.getValue());
            default -> Objects.equals(value, String.valueOf(clause.getValue()));
        };
    }
}
