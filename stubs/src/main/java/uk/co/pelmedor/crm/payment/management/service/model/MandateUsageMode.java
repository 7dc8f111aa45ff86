// Stand-in for the maker's MandateUsageMode (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

public enum MandateUsageMode {
    DEFAULT, FALLBACK_ON_DEFAULT, EXPLICIT
}
