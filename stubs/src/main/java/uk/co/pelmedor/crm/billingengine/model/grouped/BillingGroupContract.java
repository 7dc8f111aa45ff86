// Stand-in for the maker's BillingGroupContract (uk.co.pelmedor.crm.billingengine.model.grouped).
package uk.co.pelmedor.crm.billingengine.model.grouped;

public class BillingGroupContract {
    private String contractId;
    private AssociationType associationType;

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public AssociationType getAssociationType() {
        return associationType;
    }

    public void setAssociationType(AssociationType associationType) {
        this.associationType = associationType;
    }
}
