// Stand-in for the maker's enum PaymentUntilType (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum PaymentUntilType {
    FURTHER_NOTICE, SPECIFIED_DATE
}
