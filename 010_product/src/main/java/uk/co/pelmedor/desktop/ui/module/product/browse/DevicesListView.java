/*
 * List view for devices of the product type set on the base class. It supplies the row views,
 * ordering by name, a status filter group plus the creation-date group, and hooks that send
 * search, open, create and delete requests to the shell module and services. The search comes from
 * the base class's final createProductSearch and is sent together with the type id.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.Comparator;
import java.util.List;

import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;

public class DevicesListView extends DeviceAndSubscriptionListViewBase<Device> {

    @Inject
    public DevicesListView(CrmShell module) {
        super(module);

        setSubtitle("List of available devices in the system");

        productListView.setItemViewFactory(view -> new ProductItemView.DeviceItemView(this));

    }

    @Override
    protected void updateItem(Device newObject, Device oldObject) {
        // Matches on id rather than on identity, so a fresh copy of the device returned after an
        // edit replaces the stale entry in place.
        ListUtils.replaceIf(productList, c -> c.getId().equals(oldObject.getId()), newObject);
    }

    @Override
    protected Comparator<? super Device> createListComparator() {
        // Uses natural String order on the name, so upper-case names sort before lower-case ones.
        return Comparator.comparing(Product::getName);
    }

    @Override
    protected List<FilterView.FilterGroup<Device>> createFilterGroups() {

        ProductStatusUtil productStatusUtil = new ProductStatusUtil();

        // The second argument is what the status clause lookup in the base class matches.
        FilterView.FilterGroup<Device> statusGroup = new FilterView.FilterGroup<>("Status", "group.status");

        // Builds one filter per enum constant, so a new ProductStatus value gets a filter with no
        // change here. Each filter's id is the constant name, and its label comes from
        // ProductStatusUtil.
        for (ProductStatus status : ProductStatus.values()) {
            FilterView.Filter<Device> statusFilter = new FilterView.Filter<>(productStatusUtil.getDisplayName(status), status.name()) {
                @Override
                public boolean test(Device subscription) {
                    // Because this compares with equals against the constant, a device with no
                    // status matches none of these filters.
                    return status.equals(subscription.getProductStatus());
                }
            };
            statusGroup.getFilters().add(statusFilter);
        }

        return Lists.newArrayList(statusGroup, createProductCreationFilterGroup());
    }

    @Override
    protected Class<Device> getEntityClass() {
        return Device.class;
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ProductSearchResponse<Device>> getProductsSupplier() {
        // The type is read when the supplier is built, not when it runs, so a type change after
        // this call does not affect that fetch.
        ProductType productType = getProductType();
        return () -> productSearchService.searchDevicesByCriteria(createProductSearch(), productType.getId()).execute();
    }

    @Override
    protected void editProducts(List<Device> devices) {
        devices.forEach(device -> module.loadDevice(device));
    }

    @Override
    protected void addProduct() {
        // The new device is announced on the info bus before its editor opens, and both steps
        // happen only when the shell calls back.
        module.createDevice(getProductType(), device -> {
            infoBus.created(device);
            editProducts(device);
        });
    }

    @Override
    protected void removeProduct() {
        // Deletes each selected device by id through the products service.
        removeSelectedItems(item -> productsService.deleteDevice(item.getId()));
    }

}
