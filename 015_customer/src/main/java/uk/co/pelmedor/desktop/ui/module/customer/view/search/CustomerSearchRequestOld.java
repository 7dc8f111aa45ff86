/*
 * Contract for an older customer search request. It supplies search criteria, a cancellation flag
 * and a consumer that receives a list of BasicQuerySearchResults. SearchData is a mutable holder
 * whose searchType decides which field counts, the pattern or the property items. The two static
 * factories set the type and the matching field together.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import java.util.List;
import java.util.function.Consumer;

import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.desktop.crmshell.model.PropertySearchItem;

public interface CustomerSearchRequestOld {

    SearchData getSearchData();

    boolean isCancelled();

    public Consumer<List<BasicQuerySearchResults>> getResultConsumer();

    public static class SearchData {

        private SearchType searchType;
        private List<PropertySearchItem> propertyItems;
        private String pattern;

        public SearchType getSearchType() {
            return searchType;
        }

        public void setSearchType(SearchType searchType) {
            this.searchType = searchType;
        }

        public List<PropertySearchItem> getPropertyItems() {
            return propertyItems;
        }

        public void setPropertyItems(List<PropertySearchItem> propertyItems) {
            this.propertyItems = propertyItems;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Only the field that matches the search type is checked. A pattern of "   " trims to ""
         * and counts as empty; a null or unset type falls through to the property-item check.
         */
        public boolean isEmpty() {

            if (isSearchByPattern()) {
                return pattern == null || pattern.trim().isEmpty();
            }

            return propertyItems == null || propertyItems.isEmpty();
        }

        public boolean isSearchByPattern() {
            return searchType == SearchType.BY_PATTERN;
        }

        public boolean isSearchByProperty() {
            return searchType == SearchType.BY_PROPERTY;
        }

        /**
         * Sets only the pattern; propertyItems stays null.
         */
        public static SearchData searchByPattern(String pattern) {

            SearchData criteria = new SearchData();
            criteria.setSearchType(SearchType.BY_PATTERN);
            criteria.setPattern(pattern);
            return criteria;
        }

        /**
         * Sets only the property items; pattern stays null.
         */
        public static SearchData searchByProperty(List<PropertySearchItem> propertyItems) {

            SearchData criteria = new SearchData();
            criteria.setSearchType(SearchType.BY_PROPERTY);
            criteria.setPropertyItems(propertyItems);
            return criteria;
        }
    }

    enum SearchType {
        BY_PATTERN, BY_PROPERTY
    }


}
