// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.ProductsService: devices, subscriptions and the product browser.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ProductBrowserSummaries;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.Subscription;

public interface ProductsService {

    Call<Device> createDevice(Device device);

    Call<Device> getDevice(String id);

    Call<Device> updateDevice(Device device);

    Call<Void> deleteDevice(String id);

    Call<Subscription> createSubscription(Subscription subscription);

    Call<Subscription> getSubscription(String id);

    Call<Subscription> updateSubscription(Subscription subscription);

    Call<Void> deleteSubscription(String id);

    Call<ProductBrowserSummaries> getProductBrowserSummaries();

    Call<List<ProductType>> getProductTypesForCategoryByCategoryName(String categoryName);
}
