/*
 * Maps the two listed payment methods to their display labels and throws IllegalArgumentException
 * for any other value or for null.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.PaymentMethod;

@Singleton
public class PaymentMethodUtil {

  public String getDisplayName(PaymentMethod method) {
    return switch (method) {
        case MONTHLY_DIRECT_DEBIT -> "Monthly Direct Debit";
        case MONTHLY_NON_DIRECT_DEBIT -> "Monthly Non Direct Debit";
        default -> throw new IllegalArgumentException("unknown payment method: " + method);
    };
  }

}
