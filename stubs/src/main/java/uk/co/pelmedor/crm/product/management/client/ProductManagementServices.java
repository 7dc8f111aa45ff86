// Stand-in for the maker's product management client factory uk.co.pelmedor.crm.product.management.client.ProductManagementServices: hands out the in-memory product management services.
package uk.co.pelmedor.crm.product.management.client;

import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;

public final class ProductManagementServices {

    private ProductManagementServices() {
    }

    public static ProductsService productsService() {
        return PelmedorManagementService.inMemory(ProductsService.class);
    }

    public static ElectricityProductsService electricityProductsService() {
        return PelmedorManagementService.inMemory(ElectricityProductsService.class);
    }

    public static GasProductsService gasProductsService() {
        return PelmedorManagementService.inMemory(GasProductsService.class);
    }

    public static PriceFactorsService priceFactorsService() {
        return PelmedorManagementService.inMemory(PriceFactorsService.class);
    }

    public static ProductSearchService productSearchService() {
        return PelmedorManagementService.inMemory(ProductSearchService.class);
    }

    public static RatePlansService ratePlansService() {
        return PelmedorManagementService.inMemory(RatePlansService.class);
    }

    public static ProductDiscountersService productDiscountersService() {
        return PelmedorManagementService.inMemory(ProductDiscountersService.class);
    }

    public static ProductContractsService productContractsService() {
        return PelmedorManagementService.inMemory(ProductContractsService.class);
    }
}
