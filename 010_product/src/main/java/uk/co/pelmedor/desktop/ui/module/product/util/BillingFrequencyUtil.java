/*
 * Maps each listed billing frequency to its display label and throws IllegalArgumentException for
 * any other value; a null frequency fails in the switch with a NullPointerException.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.BillingFrequency;

@Singleton
public class BillingFrequencyUtil {

  public String getDisplayName(BillingFrequency frequency) {
    return switch (frequency) {
        case DAILY -> "Daily";
        case HOURLY -> "Hourly";
        case MONTHLY -> "Monthly";
        case QUARTERLY -> "Quarterly";
        case WEEKLY -> "Weekly";
        default -> throw new IllegalArgumentException("unknown billing frequency: " + frequency);
    };
  }


}
