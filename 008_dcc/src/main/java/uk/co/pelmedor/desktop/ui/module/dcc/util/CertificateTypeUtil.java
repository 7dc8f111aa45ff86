/*
 * Gives a short display label for a CertificateType, e.g. ORGANISATION_CERTIFICATE →
 * "Organisation"; null yields "(Missing)" and unlisted constants show their enum name.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.security.framework.model.CertificateType;

@Singleton
public class CertificateTypeUtil {

    public String getDisplayName(CertificateType certificateType) {
        if (certificateType == null) {
            return "(Missing)";
        }

        return switch (certificateType) {
            case ORGANISATION_CERTIFICATE -> "Organisation";
            case DEVICE_CERTIFICATE -> "Device";
            case INTERNAL_CERTIFICATE -> "Internal";
            default -> certificateType.name();
        };
    }
}
