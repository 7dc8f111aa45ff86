/*
 * Base list view for devices and subscriptions, where a single product type property drives both
 * the title and the fetch. Filtering happens twice: the text filter provider matches already
 * loaded items in memory, and createProductSearch turns the same filter text and the filter groups
 * into server-side search clauses.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import jakarta.inject.Inject;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public abstract class DeviceAndSubscriptionListViewBase<T extends Product> extends ProductListView<T> {

    private final ObjectProperty<ProductType> productType = new SimpleObjectProperty<>(this, "productType");

    public ProductType getProductType() {
        return productType.get();
    }

    public ObjectProperty<ProductType> productTypeProperty() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType.set(productType);
    }

    @Inject
    public DeviceAndSubscriptionListViewBase(CrmShell module) {
        super(module);

        // Runs on every change of the property, so setting a type after construction is what gives
        // the view its title; nothing here sets a title before that first change.
        productType.addListener(it -> setTitle(getProductType().getName()));

        // In-memory match, case-insensitive, on either product id or name: the filter "ab" keeps a
        // product with id "XAB-1" even if its name does not contain "ab".
        setTextFilterProvider(filterText -> product -> StringUtils.containsIgnoreCase(product.getProductId(), filterText) || StringUtils.containsIgnoreCase(product.getName(), filterText));
    }

    @Override
    protected final ProductSearch createProductSearch() {

        ProductSearch productSearch = super.createProductSearch();

        // Blank text adds no clause. Otherwise the text is trimmed, so "  router " searches names
        // LIKE "router". Unlike the in-memory filter, the server clause checks the name only.
        String filterText = getFilterText();
        if (StringUtils.isNotBlank(filterText)) {
            productSearch.getSearchClauses().add(SearchClauses.LIKE(ProductSearchParameters.PRODUCT_NAME, filterText.trim()));
        }

        // Groups are matched by id, not by title, and a group with any other id adds no clause.
        filterView.getFilterGroups().forEach(group -> {
            if (Objects.equals(group.getId(), "filter.group.date")) {
                createDateRangeSearchClauses(group, productSearch, ProductSearchParameters.CREATED_DATE);
            } else if (Objects.equals(group.getId(), "group.status")) {
                createProductStatusSearchClauses(group, productSearch);
            }
        });


        return productSearch;
    }


}
