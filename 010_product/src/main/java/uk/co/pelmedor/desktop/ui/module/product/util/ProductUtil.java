/*
 * Lazily fetches the product browser summaries from the products service on first use with a
 * blocking call, then caches both the summaries and a map from product type id to product type.
 * The public getters trigger this load. A failed load is logged and leaves the loaded flag false,
 * so the next getter call tries again.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductBrowserSummaries;
import uk.co.pelmedor.crm.product.management.model.ProductCategory;
import uk.co.pelmedor.crm.product.management.model.ProductCategorySummary;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

@Singleton
public class ProductUtil {

  /**
   * Stays null until a load succeeds, so callers of getProductBrowserSummaries must handle null.
   */
  private ProductBrowserSummaries productBrowserSummaries;
  private final Map<String, ProductType> productTypeMap = new HashMap<>();

  @Inject
  private ProductsService productsService;

  private boolean loaded;

  private void load() {
    try {
      Response<ProductBrowserSummaries> response = productsService.getProductBrowserSummaries()
          .execute();
      // On a non-success response, nothing is cached and the call is retried later.
      if (response.isSuccessful()) {
        productBrowserSummaries = response.body();
        Map<String, ProductCategorySummary> sum = productBrowserSummaries
            .getProductCategorySummaries();
        List<ProductCategorySummary> productCategorySummaries = Lists.newArrayList(
            sum.values());
        productCategorySummaries.forEach(summary -> {
          summary.getProductTypeSummaries().forEach(s -> {
            ProductCategory category = s.getProductCategory();
            ProductType type = s.getProductType();
            // If two type summaries share an id, the later one replaces the earlier one in the
            // map.
            productTypeMap.put(type.getId(), type);
            LoggingDomain.CONFIG.debug(
                "adding map entry: category id = " + category.getId() + ", product type = "
                    + type.getName());
          });
        });
        // Set only after the map is filled, so a failure partway through leads to another attempt.
        loaded = true;
      } else {
        // Reading the error body can itself throw an IOException, which the catch below logs.
        LoggingDomain.SERVICE.error(
            "error while loading product browser summaries: " + response.errorBody()
                .string());
      }
    } catch (IOException e) {
      LoggingDomain.SERVICE.error("error while loading product browser summaries", e);
    }
  }

  private void ensureLoading() {
    if (!loaded) {
      load();
    }
  }

  public ProductBrowserSummaries getProductBrowserSummaries() {
    ensureLoading();
    return productBrowserSummaries;
  }

  public String getProductTypeName(Product product) {
    ensureLoading();

    String typeId = product.getProductTypeId();

    ProductType productType = productTypeMap.get(typeId);
    // Unknown ids, a null id, or a load that has not yet succeeded all give the fallback text.
    if (productType != null) {
      return productType.getName();
    } else {
      return "Unknown product type";
    }

  }


}
