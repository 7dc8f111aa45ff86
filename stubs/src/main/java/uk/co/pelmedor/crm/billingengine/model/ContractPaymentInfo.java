// Stand-in for the maker's ContractPaymentInfo (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import uk.co.pelmedor.crm.user.management.service.model.PaymentAmountType;
import uk.co.pelmedor.crm.user.management.service.model.PaymentUntil;

public class ContractPaymentInfo {
    private double amount;
    private double firstPayment;
    private PaymentAmountType paymentAmountType;
    private PaymentUntil paymentUntil;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getFirstPayment() {
        return firstPayment;
    }

    public void setFirstPayment(double firstPayment) {
        this.firstPayment = firstPayment;
    }

    public PaymentAmountType getPaymentAmountType() {
        return paymentAmountType;
    }

    public void setPaymentAmountType(PaymentAmountType paymentAmountType) {
        this.paymentAmountType = paymentAmountType;
    }

    public PaymentUntil getPaymentUntil() {
        return paymentUntil;
    }

    public void setPaymentUntil(PaymentUntil paymentUntil) {
        this.paymentUntil = paymentUntil;
    }
}
