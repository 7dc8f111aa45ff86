// Stand-in for the maker's SubmitCSRBatch model (uk.co.pelmedor.crm.dcc.smki.api.batch.services).
package uk.co.pelmedor.crm.dcc.smki.api.batch.services;

import java.util.ArrayList;
import java.util.List;

public class SubmitCSRBatch {
    private String iD;
    private String version;
    private List<DeviceCSR> deviceCSRs = new ArrayList<>();

    public void setID(String iD) {
        this.iD = iD;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<DeviceCSR> getDeviceCSRs() {
        return deviceCSRs;
    }
}
