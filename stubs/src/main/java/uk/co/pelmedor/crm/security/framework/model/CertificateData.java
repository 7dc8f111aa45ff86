// Stand-in for the maker's CertificateData model (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class CertificateData extends CertificateDataLite {
    private String description;
    private ZonedDateTime expiryDate;
    private String serialNumber;
    private List<SigningRequest> signingRequests = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public ZonedDateTime getExpiryDate() {
        return expiryDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<SigningRequest> getSigningRequests() {
        return signingRequests;
    }
}
