// Stand-in for the maker's event categories (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

public enum EventCategories {
    INDUSTRY_EVENT, MANUAL_EVENT, OPTIONAL_EVENT, REQUIRED_EVENT, USER_EVENT
}
