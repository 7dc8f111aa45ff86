/*
 * Maps a customer type to its display name: DOMESTIC becomes "Residential" and NON_DOMESTIC
 * becomes "Commercial". Any other value throws IllegalArgumentException.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.CustomerType;

@Singleton
public class CustomerTypeUtil {
  public String getDisplayName(CustomerType customerType) {
    return switch (customerType) {
      case DOMESTIC -> "Residential";
      case NON_DOMESTIC -> "Commercial";
      default -> throw new IllegalArgumentException("unknown customer type: " + customerType);
    };
  }
}
