// Stand-in for the maker's BrokerAgentContractInfo model (uk.co.pelmedor.crm.sales.management.model).
package uk.co.pelmedor.crm.sales.management.model;

public class BrokerAgentContractInfo {
    private String id;
    private String brokerAgentId;
    private Double eac;
    private Double uplift;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrokerAgentId() {
        return brokerAgentId;
    }

    public void setBrokerAgentId(String brokerAgentId) {
        this.brokerAgentId = brokerAgentId;
    }

    public Double getEac() {
        return eac;
    }

    public Double getUplift() {
        return uplift;
    }

    public void setEac(double eac) {
        this.eac = eac;
    }

    public void setUplift(double uplift) {
        this.uplift = uplift;
    }
}
