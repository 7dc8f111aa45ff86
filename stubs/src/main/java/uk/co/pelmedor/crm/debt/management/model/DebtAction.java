// Stand-in for the maker's DebtAction (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

public enum DebtAction {
    NONE,
    INITIAL_COMMUNICATION,
    FOLLOW_UP_COMMUNICATION,
    FINAL_WARNING,
    DEBT_PRODUCT_ADDED,
    PAYMENT_TAKEN_BY_PHONE
}
