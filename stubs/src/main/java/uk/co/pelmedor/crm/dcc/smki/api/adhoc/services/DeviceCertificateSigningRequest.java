// Stand-in for the maker's DeviceCertificateSigningRequest model (uk.co.pelmedor.crm.dcc.smki.api.adhoc.services).
package uk.co.pelmedor.crm.dcc.smki.api.adhoc.services;

public class DeviceCertificateSigningRequest {
    private String iD;
    private String certificateSigningRequest;
    private String version;

    public void setID(String iD) {
        this.iD = iD;
    }

    public void setCertificateSigningRequest(String certificateSigningRequest) {
        this.certificateSigningRequest = certificateSigningRequest;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
