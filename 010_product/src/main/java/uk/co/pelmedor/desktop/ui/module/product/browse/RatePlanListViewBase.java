/*
 * Shares the browsing logic for rate plan lists: local text and filter matching, ordering by name,
 * in-place replacement of updated plans, and translation of the active filters into a server-side
 * ProductSearch. createFilterGroups defines the status and property-type groups, using the enum
 * name as each filter's id. createRatePlanSearch later recognises those groups by id and turns
 * each selected filter back into an enum name for an IN clause. Subclasses supply the rest of the
 * list behaviour.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.util.ListUtils;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.RatePlanSearchParameters;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PropertyTypeUtil;

public abstract class RatePlanListViewBase extends ProductListView<RatePlanLite> {

    @Inject
    protected RatePlansService ratePlansService;

    @Inject
    public RatePlanListViewBase(CrmShell shell) {
        super(shell);
        productListView.setItemViewFactory(view -> new RatePlanItemView(this));

        // Local text filter: a plan matches when its id or its name contains the text, ignoring
        // case, whereas the server search built below matches on name only.
        setTextFilterProvider(filterText -> ratePlan ->
            StringUtils.containsIgnoreCase(ratePlan.getId(), filterText) ||
                StringUtils.containsIgnoreCase(ratePlan.getName(), filterText));
    }

    @Override
    protected List<FilterView.FilterGroup<RatePlanLite>> createFilterGroups() {
        final ProductStatusUtil productStatusUtil = new ProductStatusUtil();
        FilterView.FilterGroup<RatePlanLite> statusGroup = new FilterView.FilterGroup<>("Status", "group.status");
        for (ProductStatus status : ProductStatus.values()) {
            // The enum name serves as the filter id so that the search-clause methods can parse it
            // back into a ProductStatus; the property-type loop below does the same.
            FilterView.Filter<RatePlanLite> statusFilter = new FilterView.Filter<>(productStatusUtil.getDisplayName(status), status.name()) {
                @Override
                public boolean test(RatePlanLite ratePlan) {
                    return status.equals(ratePlan.getStatus());
                }
            };
            statusGroup.getFilters().add(statusFilter);
        }

        final PropertyTypeUtil propertyTypeUtil = new PropertyTypeUtil();
        FilterView.FilterGroup<RatePlanLite> propertyTypeGroup = new FilterView.FilterGroup<>("Property Type", "group.property.type");
        for (PropertyType type : PropertyType.values()) {
            FilterView.Filter<RatePlanLite> filter = new FilterView.Filter<>(propertyTypeUtil.getDisplayName(type), type.name()) {
                @Override
                public boolean test(RatePlanLite ratePlan) {
                    return type.equals(ratePlan.getPropertyType());
                }
            };
            propertyTypeGroup.getFilters().add(filter);
        }
        // The group ids given here must match the ids checked in createRatePlanSearch, otherwise
        // these groups add nothing to the server query.
        return Lists.newArrayList(statusGroup, propertyTypeGroup, createRatePlanCreationFilterGroup());
    }

    @Override
    protected void updateItem(RatePlanLite newObject, RatePlanLite oldObject) {
        // Entries are matched by id rather than by object identity, so an updated copy of a plan
        // replaces the one already listed.
        ListUtils.replaceIf(productList, c -> c.getId().equals(oldObject.getId()), newObject);
    }

    @Override
    protected Comparator<? super RatePlanLite> createListComparator() {
        return Comparator.comparing(RatePlanLite::getName);
    }

    @Override
    protected Class<RatePlanLite> getEntityClass() {
        return RatePlanLite.class;
    }

    protected void createRatePlanStatusSearchClauses(FilterView.FilterGroup<?> group, ProductSearch productSearch) {
        List<String> values = new ArrayList<>();
        group.getFilters().forEach(f -> {
            // Only filters of this group that are currently active in the filter view contribute;
            // for example, two active status filters give a two-element IN list.
            if (filterView.getFilters().contains(f)) {
                values.add(ProductStatus.parse(f.getId()).name());
            }
        });
        // When no filter in the group is active, no clause is added, so status does not restrict
        // the search at all.
        if (!values.isEmpty()) {
            productSearch.getSearchClauses().add(SearchClauses.IN(RatePlanSearchParameters.RATE_PLAN_STATUS, values));
        }
    }

    protected void createPropertyTypeSearchClauses(FilterView.FilterGroup<?> group, ProductSearch productSearch) {
        List<String> values = new ArrayList<>();
        group.getFilters().forEach(f -> {
            if (filterView.getFilters().contains(f)) {
                values.add(PropertyType.parse(f.getId()).name());
            }
        });
        if (!values.isEmpty()) {
            productSearch.getSearchClauses().add(SearchClauses.IN(RatePlanSearchParameters.PROPERTY_TYPE, values));
        }
    }

    protected final ProductSearch createRatePlanSearch() {
        ProductSearch productSearch = super.createProductSearch();
        String filterText = getFilterText();
        if (StringUtils.isNotBlank(filterText)) {
            productSearch.getSearchClauses()
                .add(SearchClauses.LIKE(RatePlanSearchParameters.RATE_PLAN_NAME, filterText.trim()));
        }
        // Groups are told apart by id: the date group yields a created-date range, the status and
        // property-type groups yield IN clauses, and any other group is ignored.
        this.filterView.getFilterGroups().forEach(group -> {
            if (Objects.equals(group.getId(), "filter.group.date")) {
                createDateRangeSearchClauses(group, productSearch, RatePlanSearchParameters.CREATED_DATE);
            } else if (Objects.equals(group.getId(), "group.status")) {
                createRatePlanStatusSearchClauses(group, productSearch);
            } else if (Objects.equals(group.getId(), "group.property.type")) {
                createPropertyTypeSearchClauses(group, productSearch);
            }
        });
        return productSearch;
    }
}
