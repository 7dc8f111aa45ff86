// Stand-in for the maker's BrokerInstance model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class BrokerInstance {
    private String id;
    private Broker broker;
    private BrokerConnectionType brokerConnectionType;
    private BrokerInstanceStatus instanceStatus;
    private ZonedDateTime createdDate;
    private ZonedDateTime contractStartDate;
    private ZonedDateTime contractEndDate;
    private String contractReference;
    private ProductContractConnection contractConnection;
    private List<BrokerProductContract> productContracts = new ArrayList<>();

    public String getId() {
        return id;
    }

    public Broker getBroker() {
        return broker;
    }

    public void setBroker(Broker broker) {
        this.broker = broker;
    }

    public BrokerConnectionType getBrokerConnectionType() {
        return brokerConnectionType;
    }

    public void setBrokerConnectionType(BrokerConnectionType brokerConnectionType) {
        this.brokerConnectionType = brokerConnectionType;
    }

    public BrokerInstanceStatus getInstanceStatus() {
        return instanceStatus;
    }

    public void setInstanceStatus(BrokerInstanceStatus instanceStatus) {
        this.instanceStatus = instanceStatus;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public ZonedDateTime getContractStartDate() {
        return contractStartDate;
    }

    public void setContractStartDate(ZonedDateTime contractStartDate) {
        this.contractStartDate = contractStartDate;
    }

    public ZonedDateTime getContractEndDate() {
        return contractEndDate;
    }

    public void setContractEndDate(ZonedDateTime contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public String getContractReference() {
        return contractReference;
    }

    public void setContractReference(String contractReference) {
        this.contractReference = contractReference;
    }

    public ProductContractConnection getContractConnection() {
        return contractConnection;
    }

    public void setContractConnection(ProductContractConnection contractConnection) {
        this.contractConnection = contractConnection;
    }

    public List<BrokerProductContract> getProductContracts() {
        return productContracts;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BrokerInstance other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
