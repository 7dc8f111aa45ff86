/*
 * Singleton list view for electricity regions rate plans, shown with the regions row view. Its
 * search, open, create and delete hooks send requests to the regions endpoints on the search
 * service, the shell module and the electricity products service.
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
public class ElectricityRegionsRatePlansListView extends RatePlanListViewBase {

    @Inject
    public ElectricityRegionsRatePlansListView(CrmShell module) {
        super(module);

        setTitle("Electricity Rate Plans (Regions)");
        setSubtitle("List of available electricity regions rate plans in the system");

        productListView.setItemViewFactory(view -> new RatePlanItemView.RegionsRatePlanItemView(this));
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<RatePlanLite>> getProductsSupplier() {
        // The search is built inside the supplier, so it reflects the filters in place at fetch
        // time.
        return () -> productSearchService.searchElectricityRegionsRatePlansByCriteria(createRatePlanSearch()).execute();
    }

    @Override
    protected void editProducts(List<RatePlanLite> ratePlans) {
        ratePlans.forEach(ratePlan -> module.loadElectricityRegionsRatePlans(ratePlan));
    }

    @Override
    protected void addProduct() {
        // Unlike the plain rate plan lists, a newly created plan is shown with showProduct after
        // the created event, rather than opened through editProducts.
        module.createElectricityRegionsRatePlans(ratePlan -> {
            infoBus.created(ratePlan);
            module.showProduct(ratePlan);
        });
    }

    @Override
    protected void removeProduct() {
        // Deletes each selected plan by id through the electricity products service's regions
        // delete.
        removeSelectedItems(item -> electricityProductsService.deleteRegionsRatePlan(item.getId()));
    }

}
