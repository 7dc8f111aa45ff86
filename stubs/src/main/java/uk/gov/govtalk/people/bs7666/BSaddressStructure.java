// Stand-in for the maker's model BSaddressStructure (uk.gov.govtalk.people.bs7666).
package uk.gov.govtalk.people.bs7666;

/**
 * Holds address fields, each null until set; isSetPostCode reports whether postCode is non-null.
 */
public class BSaddressStructure {

    private String administrativeArea;
    private String locality;
    private AONstructure PAON;
    private String postCode;
    private String postTown;
    private AONstructure SAON;
    private String streetDescription;
    private String town;
    private Long uniquePropertyReferenceNumber;
    private Integer uniqueStreetReferenceNumber;

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public AONstructure getPAON() {
        return PAON;
    }

    public void setPAON(AONstructure PAON) {
        this.PAON = PAON;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getPostTown() {
        return postTown;
    }

    public void setPostTown(String postTown) {
        this.postTown = postTown;
    }

    public AONstructure getSAON() {
        return SAON;
    }

    public void setSAON(AONstructure SAON) {
        this.SAON = SAON;
    }

    public String getStreetDescription() {
        return streetDescription;
    }

    public void setStreetDescription(String streetDescription) {
        this.streetDescription = streetDescription;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public Long getUniquePropertyReferenceNumber() {
        return uniquePropertyReferenceNumber;
    }

    public void setUniquePropertyReferenceNumber(Long uniquePropertyReferenceNumber) {
        this.uniquePropertyReferenceNumber = uniquePropertyReferenceNumber;
    }

    /**
     * Nothing in this class sets this field, so it reads null.
     */
    public Integer getUniqueStreetReferenceNumber() {
        return uniqueStreetReferenceNumber;
    }

    public boolean isSetPostCode() {
        return postCode != null;
    }
}
