// Stand-in for the maker's BrokerInstanceStatus enum (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum BrokerInstanceStatus implements Status {
    ACTIVE, ARCHIVED;

    public StatusCategory getStatusCategory() {
        return this == ACTIVE ? StatusCategory.OK : StatusCategory.NEUTRAL;
    }
}
