// Stand-in for the maker's discount management enum uk.co.pelmedor.crm.discount.management.model.DiscounterType.
package uk.co.pelmedor.crm.discount.management.model;

public enum DiscounterType {
    PRE_VAT
}
