/*
 * Converts a KeyUsageType constant into a label for display.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.security.framework.model.KeyUsageType;

@Singleton
public class KeyUsageTypeUtil {

    public String getDisplayName(KeyUsageType usage) {
        if (usage == null) {
            return "(Missing)";
        }

        // The lower camel case constants become spaced, capitalised words, e.g. keyCertSign → "Key
        // Certificate Signature" and cRLSign → "CRL Signature"; null yields "(Missing)" and
        // unlisted constants keep their raw name.
        return switch (usage) {
            case digitalSignature -> "Digital Signature";
            case keyAgreement -> "Key Agreement";
            case nonRepudiation -> "Non Repudiation";
            case dataEncipherment -> "Data Encipherment";
            case keyCertSign -> "Key Certificate Signature";
            case cRLSign -> "CRL Signature";
            case encipherOnly -> "Encipher Only";
            case decipherOnly -> "Decipher Only";
            case keyEncipherment -> "Key Encipherment";
            default -> usage.name();
        };
    }
}
