// Stand-in for the maker's BillingGroupPaymentMandate (uk.co.pelmedor.crm.billingengine.model.grouped).
package uk.co.pelmedor.crm.billingengine.model.grouped;

import uk.co.pelmedor.crm.payment.management.service.model.MandateType;

public class BillingGroupPaymentMandate {
    private String mandateId;
    private MandateType mandateType;

    public String getMandateId() {
        return mandateId;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public void setMandateType(MandateType mandateType) {
        this.mandateType = mandateType;
    }
}
