// Stand-in for the maker's enum PaymentAmountType (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum PaymentAmountType {
    FIXED, VARIABLE
}
