// Stand-in for the maker's CertificateResponse model (uk.co.pelmedor.crm.dcc.smki.api.repo.services).
package uk.co.pelmedor.crm.dcc.smki.api.repo.services;

public class CertificateResponse {
    private String certificateSerial;
    private String certificateSubjectName;
    private String certificateSubjectAltName;
    private CertificateStatus certificateStatus;
    private CertificateUsage certificateUsage;
    private Integer certificateRole;
    private String certificateBody;

    public String getCertificateSerial() {
        return certificateSerial;
    }

    public String getCertificateSubjectName() {
        return certificateSubjectName;
    }

    public String getCertificateSubjectAltName() {
        return certificateSubjectAltName;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

    public CertificateUsage getCertificateUsage() {
        return certificateUsage;
    }

    public Integer getCertificateRole() {
        return certificateRole;
    }

    public String getCertificateBody() {
        return certificateBody;
    }
}
