// Stand-in for the maker's MandateType (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

public enum MandateType {
    DIRECT_DEBIT, CREDIT_CARD, PAYPAL, BITCOIN
}
