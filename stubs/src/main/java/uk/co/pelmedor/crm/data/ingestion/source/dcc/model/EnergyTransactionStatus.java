// Stand-in for the maker's EnergyTransactionStatus enum (uk.co.pelmedor.crm.data.ingestion.source.dcc.model).
// The program names none of its constants.
package uk.co.pelmedor.crm.data.ingestion.source.dcc.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum EnergyTransactionStatus implements Status {
    ;

    public StatusCategory getStatusCategory() {
        return StatusCategory.NEUTRAL;
    }
}
