/*
 * Gives two labels per InfrastructureType: getDisplayName returns the short form and
 * getLongDisplayName the spelled-out one, e.g. DCCKI → "DCC Key Infrastructure".
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.security.framework.model.InfrastructureType;

@Singleton
public class InfrastructureTypeUtil {

    public String getDisplayName(InfrastructureType infrastructureType) {
        // Both methods return "(Missing)" for null and the enum name for unlisted constants, so
        // the short label equals the enum name for every listed constant as well.
        if (infrastructureType == null) {
            return "(Missing)";
        }

        return switch (infrastructureType) {
            case SMKI -> "SMKI";
            case DCCKI -> "DCCKI";
            case IKI -> "IKI";
            default -> infrastructureType.name();
        };
    }

    public String getLongDisplayName(InfrastructureType infrastructureType) {
        if (infrastructureType == null) {
            return "(Missing)";
        }

        return switch (infrastructureType) {
            case SMKI -> "Smart Metering Key Infrastructure";
            case DCCKI -> "DCC Key Infrastructure";
            case IKI -> "Infrastructure Key Infrastructure";
            default -> infrastructureType.name();
        };
    }
}
