// Stand-in for the maker's ManualActualBillRequest (uk.co.pelmedor.crm.billingengine.model.manualbilling.actual).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.actual;

public class ManualActualBillRequest {
    private String customerId;
    private String contractId;
    private String billingGroupId;
    private boolean autoCommit;
    private boolean saveEstimateToDb;
    private ManualActualReading from;
    private ManualActualReading to;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setBillingGroupId(String billingGroupId) {
        this.billingGroupId = billingGroupId;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public void setSaveEstimateToDb(boolean saveEstimateToDb) {
        this.saveEstimateToDb = saveEstimateToDb;
    }

    public void setFrom(ManualActualReading from) {
        this.from = from;
    }

    public void setTo(ManualActualReading to) {
        this.to = to;
    }
}
