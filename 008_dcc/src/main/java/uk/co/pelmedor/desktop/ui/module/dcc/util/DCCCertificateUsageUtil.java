/*
 * Expands the two-letter usage constants to labels, e.g. KA → "Key Agreement"; null gives
 * "(Missing)" and any unlisted constant keeps its enum name.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateUsage;

@Singleton
public class DCCCertificateUsageUtil {

    public String getDisplayName(CertificateUsage usage) {
        if (usage == null) {
            return "(Missing)";
        }

        return switch (usage) {
            case DS -> "Digital Signing";
            case KA -> "Key Agreement";
            case CS -> "Certificate Signing";
            default -> usage.name();
        };
    }
}
