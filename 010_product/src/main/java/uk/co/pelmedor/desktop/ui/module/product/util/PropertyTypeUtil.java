/*
 * Maps property types to display labels, returning "Unknown" instead of throwing for any unlisted
 * value. A null type still fails in the switch.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.PropertyType;

@Singleton
public class PropertyTypeUtil {

  public String getDisplayName(PropertyType type) {
    return switch (type) {
        case DOMESTIC -> "Domestic";
        case COMMERCIAL -> "Commercial";
        case ANY -> "Domestic & Commercial";
        case ELECTRIC_VEHICLE -> "Electric Vehicle (EV)";
        default -> "Unknown";
    };
  }

}
