/*
 * Singleton list view for gas rate plans, matching the electricity rate plan list but using gas
 * endpoints. It uses the standard rate plan row view and searches with createRatePlanSearch.
 * Opening and creating are passed to the shell module.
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
public class GasRatePlansListView extends RatePlanListViewBase {

    @Inject
    public GasRatePlansListView(CrmShell module) {
        super(module);

        setTitle("Gas Rate Plans");
        setSubtitle("List of available gas rate plans in the system");

        productListView.setItemViewFactory(view -> new RatePlanItemView.StandardRatePlanItemView(this));
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<RatePlanLite>> getProductsSupplier() {
        // The search object is built at fetch time, inside the supplier.
        return () -> productSearchService.searchGasRatePlansByCriteria(createRatePlanSearch()).execute();
    }

    @Override
    protected void editProducts(List<RatePlanLite> ratePlans) {
        ratePlans.forEach(ratePlan -> module.loadGasRatePlan(ratePlan));
    }

    @Override
    protected void addProduct() {
        // The new plan is announced on the info bus, then opened through editProducts as if it had
        // been selected.
        module.createGasRatePlan(ratePlan -> {
            infoBus.created(ratePlan);
            editProducts(ratePlan);
        });
    }

    @Override
    protected void removeProduct() {
        // Deletion uses the same rate plan service call as the electricity rate plan list, keyed
        // by id.
        removeSelectedItems(item -> ratePlansService.deleteRatePlan(item.getId()));
    }

}
