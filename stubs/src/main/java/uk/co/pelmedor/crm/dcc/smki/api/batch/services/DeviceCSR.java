// Stand-in for the maker's DeviceCSR model (uk.co.pelmedor.crm.dcc.smki.api.batch.services).
package uk.co.pelmedor.crm.dcc.smki.api.batch.services;

public class DeviceCSR {
    private String iD;
    private String value;

    public void setID(String iD) {
        this.iD = iD;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
