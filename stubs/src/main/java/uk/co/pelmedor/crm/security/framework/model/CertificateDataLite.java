// Stand-in for the maker's CertificateDataLite model (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import uk.co.pelmedor.crm.market.model.SecPartyRole;

public class CertificateDataLite {
    private String id;
    private String name;
    private CertificateType certificateType;
    private InfrastructureType infrastructureType;
    private CertificateRole certificateRole;
    private SecPartyRole secPartyRole;
    private String secPartyEuiRef;
    private List<KeyUsageType> keyUsages = new ArrayList<>();
    private CertificateStatus status;
    private String createdByUserLogin;
    private ZonedDateTime createdDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CertificateType getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(CertificateType certificateType) {
        this.certificateType = certificateType;
    }

    public InfrastructureType getInfrastructureType() {
        return infrastructureType;
    }

    public void setInfrastructureType(InfrastructureType infrastructureType) {
        this.infrastructureType = infrastructureType;
    }

    public CertificateRole getCertificateRole() {
        return certificateRole;
    }

    public void setCertificateRole(CertificateRole certificateRole) {
        this.certificateRole = certificateRole;
    }

    public SecPartyRole getSecPartyRole() {
        return secPartyRole;
    }

    public void setSecPartyRole(SecPartyRole secPartyRole) {
        this.secPartyRole = secPartyRole;
    }

    public String getSecPartyEuiRef() {
        return secPartyEuiRef;
    }

    public void setSecPartyEuiRef(String secPartyEuiRef) {
        this.secPartyEuiRef = secPartyEuiRef;
    }

    public List<KeyUsageType> getKeyUsages() {
        return keyUsages;
    }

    public void setKeyUsages(List<KeyUsageType> keyUsages) {
        this.keyUsages = keyUsages;
    }

    public CertificateStatus getStatus() {
        return status;
    }

    public String getCreatedByUserLogin() {
        return createdByUserLogin;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CertificateDataLite other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
