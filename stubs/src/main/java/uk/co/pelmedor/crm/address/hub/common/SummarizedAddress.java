// Stand-in for the maker's model SummarizedAddress (uk.co.pelmedor.crm.address.hub.common).
package uk.co.pelmedor.crm.address.hub.common;

import uk.gov.govtalk.people.bs7666.BSaddressStructure;
import uk.gov.govtalk.people.bs7666.CoordinateStructure;

public class SummarizedAddress {

    private BSaddressStructure bsAddressStructure;
    private CoordinateStructure coordinateStructure;
    private String flatAddress;
    private String flatAddressLine;
    private String id;
    private String udprn;
    private String summaryline;

    public BSaddressStructure getBsAddressStructure() {
        return bsAddressStructure;
    }

    public void setBsAddressStructure(BSaddressStructure bsAddressStructure) {
        this.bsAddressStructure = bsAddressStructure;
    }

    public CoordinateStructure getCoordinateStructure() {
        return coordinateStructure;
    }

    public void setCoordinateStructure(CoordinateStructure coordinateStructure) {
        this.coordinateStructure = coordinateStructure;
    }

    public String getFlatAddress() {
        return flatAddress;
    }

    public String getFlatAddressLine() {
        return flatAddressLine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUdprn() {
        return udprn;
    }

    public void setUdprn(String udprn) {
        this.udprn = udprn;
    }

    public void setSummaryline(String summaryline) {
        this.summaryline = summaryline;
    }
}
