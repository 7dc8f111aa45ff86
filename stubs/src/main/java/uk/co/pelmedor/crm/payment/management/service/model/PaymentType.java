// Stand-in for the maker's PaymentType (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

public enum PaymentType {
}
