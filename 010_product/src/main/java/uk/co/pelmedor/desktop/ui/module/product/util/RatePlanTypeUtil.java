/*
 * Maps the four listed rate plan types to display labels, such as Economy 7, and throws
 * IllegalArgumentException for any other value.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.RatePlanType;

@Singleton
public class RatePlanTypeUtil {

  public String getDisplayName(RatePlanType type) {
    return switch (type) {
        case ECONOMY_SEVEN -> "Economy 7";
        case ECONOMY_TEN -> "Economy 10";
        case TIME_OF_USE -> "Time of Use";
        case FLAT_RATE -> "Flat";
        default -> throw new IllegalArgumentException("unknown rate plan type: " + type);
    };
  }

}
