/*
 * Labels a certificate role given as an Integer code, with "(Missing)" for null.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

@Singleton
public class DCCCertificateRoleUtil {

    public String getDisplayName(Integer certificateRole) {
        if (certificateRole == null) {
            return "(Missing)";
        }

        // Codes 0 to 7 and 127 have labels, e.g. 3 → "Network Operator"; any other value, such as
        // 8, gives "Unknown" rather than the number itself.
        return switch (certificateRole) {
            case 0 -> "Root";
            case 1 -> "Recovery";
            case 2 -> "Supplier";
            case 3 -> "Network Operator";
            case 4 -> "Access Control Broker";
            case 5 -> "Transitional CoS";
            case 6 -> "WAN Provider";
            case 7 -> "Issuing Authority";
            case 127 -> "Other";
            default -> "Unknown";
        };
    }
}
