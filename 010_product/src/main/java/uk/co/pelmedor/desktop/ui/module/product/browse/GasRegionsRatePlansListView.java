/*
 * Singleton list view for gas regions rate plans, using the regions row view and sending
 * createRatePlanSearch to the gas regions search endpoint. Opening and creating go through the
 * shell's gas regions calls.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class GasRegionsRatePlansListView extends RatePlanListViewBase {

    @Inject
    public GasRegionsRatePlansListView(CrmShell module) {
        super(module);

        setTitle("Gas Rate Plans (Regions)");
        setSubtitle("List of available gas regions rate plans in the system");

        productListView.setItemViewFactory(view -> new RatePlanItemView.RegionsRatePlanItemView(this));
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<RatePlanLite>> getProductsSupplier() {
        // The search is built when the supplier runs, so the current filters apply to each fetch.
        return () -> productSearchService.searchGasRegionsRatePlansByCriteria(createRatePlanSearch()).execute();
    }

    @Override
    protected void editProducts(List<RatePlanLite> ratePlans) {
        ratePlans.forEach(ratePlan -> module.loadGasRegionsRatePlans(ratePlan));
    }

    @Override
    protected void addProduct() {
        // After the created event the plan is opened through editProducts, whereas the electricity
        // regions list shows it with showProduct.
        module.createGasRegionsRatePlans(ratePlan -> {
            infoBus.created(ratePlan);
            editProducts(ratePlan);
        });
    }

    @Override
    protected void removeProduct() {
        // Deletes each selected plan by id with the electricity products service's regions delete
        // call.
        removeSelectedItems(item -> electricityProductsService.deleteRegionsRatePlan(item.getId()));
    }

}
