// Stand-in for the maker's BrokerProductContract model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import java.time.ZonedDateTime;

public class BrokerProductContract {
    private String pcdId;
    private String pcdName;
    private ZonedDateTime contractStartDate;
    private ZonedDateTime contractEndDate;
    private ProductContractConnection contractConnection;

    public String getPcdId() {
        return pcdId;
    }

    public void setPcdId(String pcdId) {
        this.pcdId = pcdId;
    }

    public String getPcdName() {
        return pcdName;
    }

    public void setPcdName(String pcdName) {
        this.pcdName = pcdName;
    }

    public void setContractStartDate(ZonedDateTime contractStartDate) {
        this.contractStartDate = contractStartDate;
    }

    public void setContractEndDate(ZonedDateTime contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public ProductContractConnection getContractConnection() {
        return contractConnection;
    }

    public void setContractConnection(ProductContractConnection contractConnection) {
        this.contractConnection = contractConnection;
    }
}
