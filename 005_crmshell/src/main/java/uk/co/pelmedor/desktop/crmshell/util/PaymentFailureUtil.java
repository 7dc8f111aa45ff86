/*
 * Gives the user-facing label for a PaymentFailure. Only DIRECT_DEBIT_PAYMENT_FAILED has one.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.debt.management.model.PaymentFailure;

@Singleton
public class PaymentFailureUtil {

    public String getDisplayName(PaymentFailure paymentFailure) {
        return switch (paymentFailure) {
            case DIRECT_DEBIT_PAYMENT_FAILED -> "Direct debit payment failed";
            // Any other value throws IllegalArgumentException instead of showing a raw name.
            default -> throw new IllegalArgumentException("unknown payment failure enum value: " + paymentFailure);
        };
    }
}
