/*
 * Singleton list view for electricity tariffs, built on TariffListViewBase and using the
 * electricity tariff row view. Searches run createProductSearch against the electricity tariff
 * endpoint. Open, create and delete requests go to the shell module and the electricity products
 * service.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class ElectricityTariffsListView extends TariffListViewBase {

    @Inject
    public ElectricityTariffsListView(CrmShell module) {
        super(module);

        setTitle("Electricity Tariffs");
        setSubtitle("Currently registered electricity tariffs");

        productListView.setItemViewFactory(view -> new ProductItemView.ElectricityTariffItemView(this));

    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<TariffLite>> getProductsSupplier() {
        // createProductSearch is called when the supplier runs, so the request carries the filters
        // current at that moment.
        return () -> productSearchService.searchElectricityTariffsByCriteria(createProductSearch()).execute();
    }

    @Override
    protected void editProducts(List<TariffLite> tariffs) {
        // Makes one editor call per tariff, in list order.
        for (TariffLite tariff : tariffs) {
            module.loadElectricityTariff(tariff);
        }
    }


    @Override
    protected void removeProduct() {
        removeSelectedItems(item -> electricityProductsService.deleteElectricityTariff(item.getId()));
    }

    @Override
    protected void addProduct() {
        // Once the shell reports the new tariff, the created event goes out first, and then the
        // tariff is shown with showProduct.
        module.createElectricityTariff(tariff -> {
            infoBus.created(tariff);
            module.showProduct(tariff);
        });
    }

}
