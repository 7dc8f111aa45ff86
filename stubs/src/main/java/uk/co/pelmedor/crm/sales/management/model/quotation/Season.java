// Stand-in for the maker's Season enum (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public enum Season {
    WINTER, SPRING, SUMMER, AUTUMN
}
