/*
 * Maps a supply type to its display label, Electricity or Gas, and throws IllegalArgumentException
 * for any other value; a null type makes the switch throw NullPointerException.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.SupplyType;

@Singleton
public class SupplyTypeUtil {
    public String getDisplayName(SupplyType type) {
        return switch (type) {
            case ELECTRICITY -> "Electricity";
            case GAS -> "Gas";
            default -> throw new IllegalArgumentException("unknown supply type: " + type);
        };
    }
}
