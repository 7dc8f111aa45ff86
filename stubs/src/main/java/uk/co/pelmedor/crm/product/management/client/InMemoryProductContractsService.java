// Part of the stand-in back end: the in-memory ProductContractsService (product contract definitions, their search results and summaries, contract conditions and legal templates).
package uk.co.pelmedor.crm.product.management.client;

import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.PCDInfo;
import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.crm.product.management.contract.model.LegalTemplateDefinition;
import uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem;
import uk.co.pelmedor.crm.product.management.model.PCDStatusSummaries;
import uk.co.pelmedor.crm.product.management.model.PCDStatusSummary;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductContractPseudoStatus;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryProductContractsService implements ProductContractsService {

    /** Stores the definition as a new one, in the status NEW. */
    @Override
    public Call<ProductContractDefinition> createProductContract(ProductContractDefinition definition) {
        return create(PRODUCT_CONTRACTS, with(definition, "status", ProductContractStatus.NEW));
    }

    @Override
    public Call<ProductContractDefinition> getProductContract(String id) {
        return get(PRODUCT_CONTRACTS, id);
    }

    /** Replaces the definition; its discounts stay as stored, since only the discounters service adds or removes them. */
    @Override
    public Call<ProductContractDefinition> updateProductContract(ProductContractDefinition definition) {
        return update(PRODUCT_CONTRACTS, find(PRODUCT_CONTRACTS, definition.getId())
                .map(stored -> with(definition, "discounterApplicabilities", stored.getDiscounterApplicabilities())).orElse(definition));
    }

    @Override
    public Call<Void> deleteProductContract(String id) {
        return delete(PRODUCT_CONTRACTS, id);
    }

    @Override
    public Call<List<ProductContractDefinition>> getAllProductContractDefinitions() {
        return Answers.ok(copies(PRODUCT_CONTRACTS));
    }

    @Override
    public Call<List<ProductContractDefinition>> getProductContractsByProductId(String productId) {
        return Answers.ok(copies(withProduct(p -> Objects.equals(productId, p.getProductId()))));
    }

    @Override
    public Call<List<ProductContractDefinition>> getProductContractsByProductType(String productType) {
        return Answers.ok(copies(withProduct(p -> Objects.equals(productType, p.getProductTypeId()))));
    }

    @Override
    public Call<List<PCDSearchResultItem>> getPCDsByStatus(List<ProductContractStatus> statuses) {
        return Answers.ok(PRODUCT_CONTRACTS.stream().filter(d -> statuses.contains(d.getStatus())).map(d -> {
            Map<String, Object> item = new HashMap<>();
            item.put("id", d.getId());
            item.put("name", d.getName());
            item.put("status", d.getStatus());
            item.put("createdDate", d.getCreatedDate());
            if (d.getProduct() != null) {
                item.put("productTypeId", d.getProduct().getProductTypeId());
                item.put("productCategoryId", d.getProduct().getPrimaryProductCategoryId());
            }
            return record(PCDSearchResultItem.class, item);
        }).collect(Collectors.toList()));
    }

    @Override
    public Call<PCDStatusSummaries> getPCDStatusSummaries() {
        List<PCDStatusSummary> summaries = Arrays.stream(ProductContractPseudoStatus.values()).map(pseudo -> {
            Map<ProductContractStatus, Integer> counts = new HashMap<>();
            pseudo.getStatuses().forEach(status -> counts.put(status,
                    (int) PRODUCT_CONTRACTS.stream().filter(d -> d.getStatus() == status).count()));
            return record(PCDStatusSummary.class, Map.of("contractPseudoStatus", pseudo, "pcdStatuses", counts,
                    "count", counts.values().stream().mapToInt(Integer::intValue).sum()));
        }).toList();
        return Answers.ok(record(PCDStatusSummaries.class, Map.of("statusSummaries", summaries)));
    }

    /** The active definitions for the product type that the request names. */
    @Override
    public Call<List<PCDInfo>> getPCDsBySearchRequest(PCDSearchRequest request) {
        JsonObject criteria = fields(request);
        String productTypeId = criteria.has("productTypeId") ? criteria.get("productTypeId").getAsString() : null;
        return Answers.ok(withProduct(p -> productTypeId == null || productTypeId.equals(p.getProductTypeId())).stream()
                .filter(d -> d.getStatus() == ProductContractStatus.ACTIVE)
                .map(d -> record(PCDInfo.class, Map.of("productContractDefinitionId", d.getId(), "name", d.getName())))
                .toList());
    }

    /** The active electricity tariff definitions: the general ones and those made for the customer. */
    @Override
    public Call<List<ElectricityTariffPCDInfo>> getElectricityTariffPCDsBySearchRequest(String customerId) {
        return Answers.ok(withProduct(p -> "ElectricitySupply".equals(p.getProductTypeId())).stream()
                .filter(d -> d.getStatus() == ProductContractStatus.ACTIVE
                        && (d.getCustomerId() == null || d.getCustomerId().equals(customerId)))
                .map(d -> {
                    Map<String, Object> info = new HashMap<>();
                    info.put("pcdId", d.getId());
                    info.put("pcdName", d.getName());
                    info.put("createdOn", d.getCreatedDate() == null ? null : d.getCreatedDate().toLocalDate());
                    info.put("salesStartDate", d.getProduct().getSalesStartDate() == null ? null : d.getProduct().getSalesStartDate().toLocalDate());
                    info.put("salesEndDate", d.getProduct().getSalesEndDate() == null ? null : d.getProduct().getSalesEndDate().toLocalDate());
                    // the tariff behind the definition gives the customer type and the rate plans it is priced with
                    ELECTRICITY_TARIFFS.stream().filter(t -> Objects.equals(t.getId(), d.getProduct().getId())).findFirst().ifPresent(t -> {
                        info.put("customerType", t.getCustomerType());
                        info.put("ratePlanSummary", ratePlanSummary(t.getRatePlanAssignments().size()));
                    });
                    return record(ElectricityTariffPCDInfo.class, info);
                })
                .collect(Collectors.toList()));
    }

    @Override
    public Call<List<ContractCondition>> getAllContractConditions() {
        return Answers.ok(copies(CONTRACT_CONDITIONS));
    }

    @Override
    public Call<List<LegalTemplateDefinition>> getAllLegalTemplateDefinitions() {
        return Answers.ok(copies(LEGAL_TEMPLATES));
    }

    private static List<ProductContractDefinition> withProduct(Function<Product, Boolean> test) {
        return PRODUCT_CONTRACTS.stream().filter(d -> d.getProduct() != null && test.apply(d.getProduct())).toList();
    }
}
