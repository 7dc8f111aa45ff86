/*
 * Singleton list view for gas tariffs, built on TariffListViewBase and using the gas tariff row
 * view. Searches run createProductSearch against the gas tariff endpoint. Open, create and delete
 * requests go to the shell module and the gas products service.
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
public class GasTariffsListView extends TariffListViewBase {

    @Inject
    public GasTariffsListView(CrmShell module) {
        super(module);

        setTitle("Gas Tariffs");
        setSubtitle("Currently registered gas supply tariffs.");

        productListView.setItemViewFactory(view -> new ProductItemView.GasTariffItemView(this));
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<TariffLite>> getProductsSupplier() {
        // The search is built inside the supplier, so each fetch uses the filters current when it
        // runs.
        return () -> productSearchService.searchGasTariffsByCriteria(createProductSearch()).execute();
    }

    @Override
    protected void editProducts(List<TariffLite> tariffs) {
        // Makes one editor call per tariff, in list order.
        for (TariffLite tariff : tariffs) {
            module.loadGasTariff(tariff);
        }
    }

    @Override
    protected void removeProduct() {
        removeSelectedItems(item -> gasProductsService.deleteGasTariff(item.getId()));
    }

    @Override
    protected void addProduct() {
        // The created event is published before the tariff is shown with showProduct, and only
        // after the shell calls back.
        module.createGasTariff(tariff -> {
            infoBus.created(tariff);
            module.showProduct(tariff);
        });
    }

}
