// Stand-in for the maker's SigningRequest model (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

import java.time.ZonedDateTime;

public class SigningRequest {
    private String id;
    private String name;
    private ZonedDateTime createdDate;
    private ZonedDateTime lastModifiedDate;
    private String pemEncodedText;
    private SigningRequestStatus signingStatus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public ZonedDateTime getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getPemEncodedText() {
        return pemEncodedText;
    }

    public SigningRequestStatus getSigningStatus() {
        return signingStatus;
    }

    public void setSigningStatus(SigningRequestStatus signingStatus) {
        this.signingStatus = signingStatus;
    }
}
