// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.ProductSearchService: paged searches of products and rate plans.
package uk.co.pelmedor.crm.product.management.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;

public interface ProductSearchService {

    Call<ProductSearchResponse<TariffLite>> searchElectricityTariffsByCriteria(ProductSearch search);

    Call<ProductSearchResponse<TariffLite>> searchGasTariffsByCriteria(ProductSearch search);

    Call<ProductSearchResponse<RatePlanLite>> searchElectricityRatePlansByCriteria(ProductSearch search);

    Call<ProductSearchResponse<RatePlanLite>> searchGasRatePlansByCriteria(ProductSearch search);

    Call<ProductSearchResponse<RatePlanLite>> searchElectricityRegionsRatePlansByCriteria(ProductSearch search);

    Call<ProductSearchResponse<RatePlanLite>> searchGasRegionsRatePlansByCriteria(ProductSearch search);

    Call<ProductSearchResponse<Device>> searchDevicesByCriteria(ProductSearch search, String productTypeId);

    Call<ProductSearchResponse<Subscription>> searchSubscriptionsByCriteria(ProductSearch search, String productTypeId);
}
