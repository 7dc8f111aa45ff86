// Stand-in for the maker's discount management enum uk.co.pelmedor.crm.discount.management.model.DiscounterTarget.
package uk.co.pelmedor.crm.discount.management.model;

public enum DiscounterTarget {
    PRODUCT, PRODUCT_CONTRACT, SERVICE_CONTRACT
}
