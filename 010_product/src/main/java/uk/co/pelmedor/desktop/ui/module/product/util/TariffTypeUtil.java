/*
 * Maps a tariff type to its display label (Fixed, Variable, Online or Standard) and throws
 * IllegalArgumentException for any other value; a null type makes the switch throw
 * NullPointerException.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.TariffType;

@Singleton
public class TariffTypeUtil {
    public String getDisplayName(TariffType type) {
        return switch (type) {
            case FIXED -> "Fixed";
            case VARIABLE -> "Variable";
            case ONLINE -> "Online";
            case STANDARD -> "Standard";
            default -> throw new IllegalArgumentException("unknown tariff type: " + type);
        };
    }
}
