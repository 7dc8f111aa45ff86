/*
 * Turns a CertificateRole into a label for display, returning "(Missing)" for null.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.security.framework.model.CertificateRole;

@Singleton
public class CertificateRoleUtil {

    public String getDisplayName(CertificateRole certificateRole) {
        if (certificateRole == null) {
            return "(Missing)";
        }

        // Each listed role maps to a fixed label, e.g. NETWORK_OPERATOR → "Network Operator" and
        // TRANSITIONAL_COS → "Transitional CoS"; any constant not listed falls back to its enum
        // name.
        return switch (certificateRole) {
            case ROOT -> "Root";
            case RECOVERY -> "Recovery";
            case SUPPLIER -> "Supplier";
            case NETWORK_OPERATOR -> "Network Operator";
            case ACCESS_CONTROL_BROKER -> "Access Control Broker";
            case TRANSITIONAL_COS -> "Transitional CoS";
            case WAN_PROVIDER -> "WAN Provider";
            case ISSUING_AUTHORITY -> "Issuing Authority";
            case OTHER -> "Other";
            default -> certificateRole.name();
        };
    }
}
