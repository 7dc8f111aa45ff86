/*
 * Singleton list view for electricity rate plans, built on RatePlanListViewBase and using the
 * standard rate plan row view. Searches go through createRatePlanSearch to the electricity rate
 * plan endpoint. Opening, creating and deleting are passed to the shell module and the rate plans
 * service.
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
public class ElectricityRatePlansListView extends RatePlanListViewBase {

    @Inject
    public ElectricityRatePlansListView(CrmShell module) {
        super(module);

        setTitle("Electricity Rate Plans");
        setSubtitle("List of available electricity rate plans in the system");

        productListView.setItemViewFactory(view -> new RatePlanItemView.StandardRatePlanItemView(this));
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<RatePlanLite>> getProductsSupplier() {
        // The search is built when the supplier runs, so each fetch picks up the current filter
        // state.
        return () -> productSearchService.searchElectricityRatePlansByCriteria(createRatePlanSearch()).execute();
    }

    @Override
    protected void editProducts(List<RatePlanLite> ratePlans) {
        ratePlans.forEach(ratePlan -> module.loadElectricityRatePlan(ratePlan));
    }

    @Override
    protected void addProduct() {
        // On creation the plan is announced on the info bus, then opened in its editor as if it
        // had been selected.
        module.createElectricityRatePlan(ratePlan -> {
            infoBus.created(ratePlan);
            editProducts(ratePlan);
        });
    }

    @Override
    protected void removeProduct() {
        // Uses the generic rate plan delete, the same call the gas rate plan list makes, keyed by
        // id.
        removeSelectedItems(item -> ratePlansService.deleteRatePlan(item.getId()));
    }

}
