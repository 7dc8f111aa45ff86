// Stand-in for the maker's Debt (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

import java.time.ZonedDateTime;
import java.util.List;

public class Debt {
    private double amount;
    private List<DebtItem> items;
    private PaymentFailure paymentFailure;
    private ZonedDateTime time = ZonedDateTime.now();

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public List<DebtItem> getItems() {
        return items;
    }

    public void setItems(List<DebtItem> items) {
        this.items = items;
    }

    public PaymentFailure getPaymentFailure() {
        return paymentFailure;
    }

    public void setPaymentFailure(PaymentFailure paymentFailure) {
        this.paymentFailure = paymentFailure;
    }

    public ZonedDateTime getTime() {
        return time;
    }
}
