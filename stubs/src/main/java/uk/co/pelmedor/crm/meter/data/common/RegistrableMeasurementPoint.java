// Stand-in for the maker's model RegistrableMeasurementPoint (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

public class RegistrableMeasurementPoint {

    private String mprn;

    public String getMprn() {
        return mprn;
    }
}
