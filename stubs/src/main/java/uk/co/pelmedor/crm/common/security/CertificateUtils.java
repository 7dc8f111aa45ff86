// Stand-in for the maker's certificate helper (uk.co.pelmedor.crm.common.security): reads an X.509
// certificate from PEM text or from base64 DER.
package uk.co.pelmedor.crm.common.security;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

public final class CertificateUtils {

    private CertificateUtils() {
    }

    public static X509Certificate convertToX509Certificate(String certificate) throws CertificateException {
        String base64 = certificate.replaceAll("-----(BEGIN|END) CERTIFICATE-----", "").replaceAll("\\s", "");
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }
}
