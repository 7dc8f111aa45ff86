// Stand-in for the maker's CertificateDataRequest model (uk.co.pelmedor.crm.dcc.smki.api.repo.services).
package uk.co.pelmedor.crm.dcc.smki.api.repo.services;

public class CertificateDataRequest {
    private String certificateSerial;

    public void setCertificateSerial(String certificateSerial) {
        this.certificateSerial = certificateSerial;
    }
}
