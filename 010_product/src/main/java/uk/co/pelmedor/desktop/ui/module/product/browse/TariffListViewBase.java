/*
 * Shows tariffs in a filterable list that is sorted by name, and turns the user's filter choices
 * into a server-side ProductSearch. The constructor sets up a local text filter.
 * createFilterGroups builds the status, customer type, rate plan and creation groups.
 * createProductSearch then walks the filter view's groups and sends each one, by its string id, to
 * a helper that adds search clauses. So a group id set in createFilterGroups must match the id
 * that createProductSearch checks for it, or that group adds no clause.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.gemsfx.FilterView.Filter;
import com.dlsc.gemsfx.FilterView.FilterGroup;
import com.dlsc.gemsfx.util.ListUtils;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;

public abstract class TariffListViewBase extends ProductListView<TariffLite> {

    @Inject
    public TariffListViewBase(CrmShell shell) {
        super(shell);
        // A tariff passes the local text filter when its id or its name contains the typed text,
        // ignoring case; for example, "eco" matches the name "Economy 7".
        setTextFilterProvider(filterText -> tariff -> StringUtils.containsIgnoreCase(tariff.getId(), filterText) ||
                StringUtils.containsIgnoreCase(tariff.getName(), filterText));
    }

    @Override
    protected void updateItem(TariffLite newObject, TariffLite oldObject) {
        // Entries are matched by id, not by object equality, so an edited copy replaces the stale
        // entry that has the same id.
        ListUtils.replaceIf(productList, c -> c.getId().equals(oldObject.getId()), newObject);
    }

    @Override
    protected Comparator<? super TariffLite> createListComparator() {
        return Comparator.comparing(Product::getName);
    }

    @Override
    protected List<FilterGroup<TariffLite>> createFilterGroups() {
        ProductStatusUtil productStatusUtil = new ProductStatusUtil();
        FilterGroup<TariffLite> statusGroup = new FilterGroup<>("Status", "group.status");
        for (ProductStatus status : ProductStatus.values()) {
            // Each status constant becomes one filter whose id is the constant's name and whose
            // label comes from ProductStatusUtil; test compares the tariff's status with the
            // constant captured by this loop.
            Filter<TariffLite> statusFilter = new Filter<>(productStatusUtil.getDisplayName(status), status.name()) {
                @Override
                public boolean test(TariffLite tariffLite) {
                    return status.equals(tariffLite.getProductStatus());
                }
            };
            statusGroup.getFilters().add(statusFilter);
        }

        CustomerTypeUtil customerTypeUtil = new CustomerTypeUtil();
        FilterGroup<TariffLite> customerTypeGroup = new FilterGroup<>("Customer Type", "group.customer.type");
        for (CustomerType type : CustomerType.values()) {
            Filter<TariffLite> filter = new Filter<>(customerTypeUtil.getDisplayName(type), type.name()) {
                @Override
                public boolean test(TariffLite tariffLite) {
                    return type.equals(tariffLite.getCustomerType());
                }
            };
            customerTypeGroup.getFilters().add(filter);
        }

        // The id "group.status.rate.plans" and the filter ids "with.rate-plans" and
        // "without.rate-plans" must match the branch in createProductSearch and the switch cases
        // in createRatePlanSearchClauses.
        FilterGroup<TariffLite> ratePlansGroup = new FilterGroup<>("Rate Plans", "group.status.rate.plans");
        Filter<TariffLite> withRatePlansFilter = new Filter<>("With rate plans", "with.rate-plans") {
            @Override
            public boolean test(TariffLite tariffLite) {
                return tariffLite.getRatePlanSummary().getCount() > 0;
            }
        };
        // This filter is the complement of the one above: a count of 0 matches here, and any
        // positive count matches the other filter.
        Filter<TariffLite> withoutRatePlansFilter = new Filter<>("Without rate plans", "without.rate-plans") {
            @Override
            public boolean test(TariffLite tariffLite) {
                return tariffLite.getRatePlanSummary().getCount() == 0;
            }
        };

        ratePlansGroup.getFilters().addAll(withRatePlansFilter, withoutRatePlansFilter);

        FilterGroup<TariffLite> creationGroup = createProductCreationFilterGroup();

        return Lists.newArrayList(statusGroup, customerTypeGroup, ratePlansGroup, creationGroup);
    }

    @Override
    protected Class<TariffLite> getEntityClass() {
        return TariffLite.class;
    }

    /**
     * Gathers the enum names of every filter in this group that is currently selected in the
     * filter view and sends them as one IN clause; for example, two ticked types give IN with two
     * names. If none are ticked, no clause is added, so customer type is not restricted.
     */
    protected void createCustomerTypeSearchClauses(FilterGroup<?> group, ProductSearch productSearch) {
        List<String> values = new ArrayList<>();
        group.getFilters().forEach(filter -> {
            if (filterView.getFilters().contains(filter)) {
                // The filter id is the CustomerType name set in createFilterGroups; it is parsed
                // and turned back into a name.
                values.add(CustomerType.parse(filter.getId()).name());
            }
        });

        if (!values.isEmpty()) {
            productSearch.getSearchClauses()
                    .add(SearchClauses.IN(ProductSearchParameters.CUSTOMER_TYPE, values));
        }
    }

    /**
     * Each selected rate-plan filter adds its own EQUALS clause on PRODUCT_RATE_PLAN_ADDED. A
     * filter id that matches neither case adds nothing.
     */
    protected void createRatePlanSearchClauses(FilterGroup<TariffLite> group, ProductSearch productSearch) {
        group.getFilters().forEach(filter -> {
            if (filterView.getFilters().contains(filter)) {
                switch (filter.getId()) {
                    case "with.rate-plans" -> productSearch.getSearchClauses()
                            .add(SearchClauses.EQUALS(ProductSearchParameters.PRODUCT_RATE_PLAN_ADDED, true));
                    case "without.rate-plans" -> productSearch.getSearchClauses()
                            .add(SearchClauses.EQUALS(ProductSearchParameters.PRODUCT_RATE_PLAN_ADDED, false));
                }
            }
        });
    }

    @Override
    protected final ProductSearch createProductSearch() {
        // Clauses are added to the superclass's search, so anything the base class puts in stays
        // in place.
        ProductSearch productSearch = super.createProductSearch();

        String filterText = getFilterText();
        // Blank text adds no clause; otherwise the trimmed text is matched with LIKE against the
        // product name only.
        if (StringUtils.isNotBlank(filterText)) {
            productSearch.getSearchClauses().add(SearchClauses.LIKE(ProductSearchParameters.PRODUCT_NAME, filterText.trim()));
        }

        // A group whose id matches none of these four branches adds nothing to the search.
        filterView.getFilterGroups().forEach(group -> {
            if (Objects.equals(group.getId(), "filter.group.date")) {
                createDateRangeSearchClauses(group, productSearch, ProductSearchParameters.CREATED_DATE);
            } else if (Objects.equals(group.getId(), "group.status.rate.plans")) {
                createRatePlanSearchClauses(group, productSearch);
            } else if (Objects.equals(group.getId(), "group.status")) {
                createProductStatusSearchClauses(group, productSearch);
            } else if (Objects.equals(group.getId(), "group.customer.type")) {
                createCustomerTypeSearchClauses(group, productSearch);
            }
        });

        return productSearch;
    }
}
