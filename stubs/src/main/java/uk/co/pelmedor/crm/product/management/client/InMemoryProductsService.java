// Part of the stand-in back end: the in-memory ProductsService (devices, subscriptions, product browser summaries).
package uk.co.pelmedor.crm.product.management.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductBrowserSummaries;
import uk.co.pelmedor.crm.product.management.model.ProductCategorySummary;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.ProductTypeSummary;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.Subscription;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryProductsService implements ProductsService {

    private static final List<ProductStatus> PENDING = List.of(ProductStatus.DRAFT, ProductStatus.NEW, ProductStatus.PENDING_APPROVAL, ProductStatus.APPROVED);
    private static final List<ProductStatus> EXPIRED = List.of(ProductStatus.DISABLED, ProductStatus.DISCONTINUED, ProductStatus.EXPIRED);

    @Override
    public Call<Device> createDevice(Device device) {
        return create(DEVICES, withProductId(device));
    }

    @Override
    public Call<Device> getDevice(String id) {
        return get(DEVICES, id);
    }

    @Override
    public Call<Device> updateDevice(Device device) {
        return update(DEVICES, device);
    }

    @Override
    public Call<Void> deleteDevice(String id) {
        return delete(DEVICES, id);
    }

    @Override
    public Call<Subscription> createSubscription(Subscription subscription) {
        return create(SUBSCRIPTIONS, withProductId(subscription));
    }

    @Override
    public Call<Subscription> getSubscription(String id) {
        return get(SUBSCRIPTIONS, id);
    }

    @Override
    public Call<Subscription> updateSubscription(Subscription subscription) {
        return update(SUBSCRIPTIONS, subscription);
    }

    @Override
    public Call<Void> deleteSubscription(String id) {
        return delete(SUBSCRIPTIONS, id);
    }

    /** Every known category and type, with the number of its products (or rate plans) by status. */
    @Override
    public Call<ProductBrowserSummaries> getProductBrowserSummaries() {
        ProductBrowserSummaries summaries = new ProductBrowserSummaries();
        for (ProductTypeSummary type : PRODUCT_TYPES) {
            List<ProductStatus> statuses = statusesOf(type.getProductCategory().getId(), type.getProductType().getId());
            ProductTypeSummary counted = type.withCounts(
                    (int) statuses.stream().filter(ProductStatus.ACTIVE::equals).count(),
                    (int) statuses.stream().filter(PENDING::contains).count(),
                    (int) statuses.stream().filter(EXPIRED::contains).count());
            summaries.getProductCategorySummaries()
                    .computeIfAbsent(type.getProductCategory().getId(), _ -> new ProductCategorySummary(type.getProductCategory()))
                    .getProductTypeSummaries().add(counted);
        }
        return Answers.ok(summaries);
    }

    @Override
    public Call<List<ProductType>> getProductTypesForCategoryByCategoryName(String categoryName) {
        List<ProductType> types = PRODUCT_TYPES.stream()
                .filter(t -> Objects.equals(categoryName, t.getProductCategory().getName()))
                .map(ProductTypeSummary::getProductType)
                .toList();
        return Answers.ok(copies(types));
    }

    private static List<ProductStatus> statusesOf(String categoryId, String typeId) {
        List<? extends RatePlanLite> ratePlans = switch (typeId) {
            case "ElectricityRatePlan" -> listed(ELECTRICITY_RATE_PLANS);
            case "GasRatePlan" -> listed(GAS_RATE_PLANS);
            case "ElectricityRegionsRatePlans" -> ELECTRICITY_REGIONS_RATE_PLANS;
            case "GasRegionsRatePlans" -> GAS_REGIONS_RATE_PLANS;
            default -> null;
        };
        if (ratePlans != null) {
            return ratePlans.stream().map(RatePlanLite::getStatus).toList();
        }
        return Stream.of(ELECTRICITY_TARIFFS, GAS_TARIFFS, DEVICES, SUBSCRIPTIONS)
                .flatMap(List::stream)
                .map(Product.class::cast)
                .filter(p -> categoryId.equals(p.getPrimaryProductCategoryId()) && typeId.equals(p.getProductTypeId()))
                .map(Product::getProductStatus)
                .toList();
    }

    /** The lowest product number not yet given out; numbers of deleted products are not given out again. */
    private static int nextProductNumber = 1000;

    /** A copy of the product with the next free product number, in pounds sterling unless it names its currency. */
    static synchronized <T extends Product> T withProductId(T product) {
        List<String> ids = new ArrayList<>();
        Stream.of(ELECTRICITY_TARIFFS, GAS_TARIFFS, DEVICES, SUBSCRIPTIONS).flatMap(List::stream)
                .forEach(p -> ids.add(((Product) p).getProductId()));
        while (ids.contains("P" + nextProductNumber)) {
            nextProductNumber++;
        }
        T numbered = with(product, "productId", "P" + nextProductNumber++);
        return product.getCurrencyCode() == null ? with(numbered, "currencyCode", "GBP") : numbered;
    }
}
