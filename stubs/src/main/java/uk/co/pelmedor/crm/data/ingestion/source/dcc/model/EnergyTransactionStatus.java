// Stand-in for the maker's EnergyTransactionStatus enum (uk.co.pelmedor.crm.data.ingestion.source.dcc.model):
// the states of a DCC energy transaction, each with the status category its bar is coloured by.
package uk.co.pelmedor.crm.data.ingestion.source.dcc.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum EnergyTransactionStatus implements Status {
    PENDING(StatusCategory.NEUTRAL),
    COMPLETED(StatusCategory.OK),
    RETRYING(StatusCategory.WARNING),
    FAILED(StatusCategory.ERROR);

    private final StatusCategory statusCategory;

    EnergyTransactionStatus(StatusCategory statusCategory) {
        this.statusCategory = statusCategory;
    }

    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
