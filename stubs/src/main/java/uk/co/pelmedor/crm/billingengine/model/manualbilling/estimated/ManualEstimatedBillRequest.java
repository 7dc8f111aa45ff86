// Stand-in for the maker's ManualEstimatedBillRequest (uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated;

public class ManualEstimatedBillRequest {
    private String customerId;
    private String contractId;
    private String billingGroupId;
    private EstimationRoute routeType;
    private boolean autoCommit;
    private boolean saveEstimateToDb;
    private ManualEstimatedReading from;
    private ManualEstimatedReading to;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setBillingGroupId(String billingGroupId) {
        this.billingGroupId = billingGroupId;
    }

    public void setRouteType(EstimationRoute routeType) {
        this.routeType = routeType;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public void setSaveEstimateToDb(boolean saveEstimateToDb) {
        this.saveEstimateToDb = saveEstimateToDb;
    }

    public void setFrom(ManualEstimatedReading from) {
        this.from = from;
    }

    public void setTo(ManualEstimatedReading to) {
        this.to = to;
    }
}
