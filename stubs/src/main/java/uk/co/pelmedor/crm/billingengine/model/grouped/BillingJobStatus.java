// Stand-in for the status of a billing group's job (uk.co.pelmedor.crm.billingengine.model.grouped), which the
// billing jobs table reads as "billingJobStatus": a job is queued when it is requested, and nothing runs it here.
package uk.co.pelmedor.crm.billingengine.model.grouped;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum BillingJobStatus implements Status {
    QUEUED;

    @Override
    public StatusCategory getStatusCategory() {
        return StatusCategory.NEUTRAL;
    }
}
