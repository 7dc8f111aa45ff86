/*
 * Lists subscriptions for the current product type, with a status filter group, a product creation
 * filter group, ordering by name, and actions to create, open and delete subscriptions. Loading
 * goes through getProductsSupplier, which builds the server search from the list's current
 * filters, while edits and creation go through the shared module and the info bus.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Comparator;
import java.util.List;

import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;

@Singleton
public class SubscriptionsListView extends DeviceAndSubscriptionListViewBase<Subscription> {

    @Inject
    public SubscriptionsListView(CrmShell shell) {
        super(shell);

        setSubtitle("List of available subscriptions in the system");

        productListView.setItemViewFactory(view -> new ProductItemView.SubscriptionItemView(this));
    }

    @Override
    protected void updateItem(Subscription newObject, Subscription oldObject) {
        // Entries are matched by id, so an updated copy replaces the listed subscription.
        ListUtils.replaceIf(productList, c -> c.getId().equals(oldObject.getId()), newObject);
    }

    @Override
    protected List<FilterView.FilterGroup<Subscription>> createFilterGroups() {
        final ProductStatusUtil productStatusUtil = new ProductStatusUtil();
        FilterView.FilterGroup<Subscription> statusGroup = new FilterView.FilterGroup<>("Status", "group.status");
        for (ProductStatus status : ProductStatus.values()) {
            FilterView.Filter<Subscription> statusFilter = new FilterView.Filter<>(productStatusUtil.getDisplayName(status), status.name()) {
                @Override
                public boolean test(Subscription subscription) {
                    return status.equals(subscription.getProductStatus());
                }
            };
            statusGroup.getFilters().add(statusFilter);
        }

        return Lists.newArrayList(statusGroup, createProductCreationFilterGroup());
    }

    @Override
    protected Class<Subscription> getEntityClass() {
        return Subscription.class;
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<Subscription>> getProductsSupplier() {
        // The product type is read now, when the supplier is built, whereas createProductSearch
        // runs only when the supplier is invoked, so the search reflects the filters at that later
        // moment.
        ProductType productType = getProductType();
        return () -> productSearchService.searchSubscriptionsByCriteria(createProductSearch(), productType.getId())
            .execute();
    }

    @Override
    protected Comparator<? super Subscription> createListComparator() {
        return Comparator.comparing(Product::getName);
    }

    @Override
    protected void editProducts(List<Subscription> subscriptions) {
        // Each subscription is passed to the module on its own, so selecting three subscriptions
        // loads three.
        subscriptions.forEach(subscription -> module.loadSubscription(subscription));
    }

    @Override
    protected void addProduct() {
        // Once the module hands back the new subscription, it is announced on the info bus first
        // and then opened for editing.
        module.createSubscription(getProductType(), subscription -> {
            infoBus.created(subscription);
            editProducts(subscription);
        });
    }

    @Override
    protected void removeProduct() {
        // Deletion runs for each selected item through the products service, keyed by subscription
        // id.
        removeSelectedItems(item -> productsService.deleteSubscription(item.getId()));
    }

}
