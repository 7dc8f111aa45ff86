// Stand-in for the maker's PaymentTransaction (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import java.time.ZonedDateTime;

public class PaymentTransaction {
    private ZonedDateTime dueDate;
    private String externalTransactionId;
    private PaymentType paymentType;
    private Double paymentAmount;
    private String currency;

    public ZonedDateTime getDueDate() {
        return dueDate;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public Double getPaymentAmount() {
        return paymentAmount;
    }

    public String getCurrency() {
        return currency;
    }
}
