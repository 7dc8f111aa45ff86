/*
 * Expands the one-letter status constants shown into readable labels, e.g. I → "In Use"; null
 * yields "(Missing)" and unlisted constants keep their enum name.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateStatus;

@Singleton
public class DCCCertificateStatusUtil {

    public String getDisplayName(CertificateStatus status) {
        if (status == null) {
            return "(Missing)";
        }

        return switch (status) {
            case P -> "Pending";
            case I -> "In Use";
            case N -> "Not In Use";
            case E -> "Expired";
            case R -> "Revoked";
            default -> status.name();
        };
    }
}
