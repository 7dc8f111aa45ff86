/*
 * Gives the display label for a CertificateStatus: null becomes "(Missing)", the four listed
 * constants get fixed labels, and any other constant shows its enum name.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;

@Singleton
public class CertificateStatusUtil {

    public String getDisplayName(CertificateStatus certificateStatus) {
        if (certificateStatus == null) {
            return "(Missing)";
        }

        return switch (certificateStatus) {
            case UNSIGNED -> "Unsigned";
            case SIGNING_REQUESTED -> "Signing Requested";
            case SIGNED -> "Signed";
            case EXPIRED -> "Expired";
            default -> certificateStatus.name();
        };
    }
}
