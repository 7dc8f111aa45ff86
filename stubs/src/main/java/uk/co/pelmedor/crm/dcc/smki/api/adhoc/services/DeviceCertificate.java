// Stand-in for the maker's certificate in a DeviceCertificateSigningResponse (uk.co.pelmedor.crm.dcc.smki.api.adhoc.services).
package uk.co.pelmedor.crm.dcc.smki.api.adhoc.services;

public class DeviceCertificate {
    private String value;

    public String getValue() {
        return value;
    }
}
