// Stand-in for the maker's model PaymentUntil (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class PaymentUntil {

    private PaymentUntilType paymentUntilType;
    private String paymentUntilValue;

    public PaymentUntilType getPaymentUntilType() {
        return paymentUntilType;
    }

    public void setPaymentUntilType(PaymentUntilType paymentUntilType) {
        this.paymentUntilType = paymentUntilType;
    }

    public String getPaymentUntilValue() {
        return paymentUntilValue;
    }

    public void setPaymentUntilValue(String paymentUntilValue) {
        this.paymentUntilValue = paymentUntilValue;
    }
}
