// Stand-in for the maker's PaymentFailure (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

public enum PaymentFailure {
    DIRECT_DEBIT_PAYMENT_FAILED
}
