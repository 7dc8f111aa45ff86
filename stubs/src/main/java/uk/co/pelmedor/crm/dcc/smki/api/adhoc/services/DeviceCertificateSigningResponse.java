// Stand-in for the maker's answer to a DeviceCertificateSigningRequest (uk.co.pelmedor.crm.dcc.smki.api.adhoc.services).
package uk.co.pelmedor.crm.dcc.smki.api.adhoc.services;

public class DeviceCertificateSigningResponse {
    private String build;
    private String iD;
    private String status;
    private String version;
    private Error error;
    private DeviceCertificate certificate;
    private String transactionId;

    public String getBuild() {
        return build;
    }

    public String getID() {
        return iD;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public Error getError() {
        return error;
    }

    public DeviceCertificate getCertificate() {
        return certificate;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
