// Stand-in for the maker's NodeStatus enum (uk.co.pelmedor.crm.autonomous.graph.model).
package uk.co.pelmedor.crm.autonomous.graph.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum NodeStatus implements Status {
    UNINITIALISED;

    public StatusCategory getStatusCategory() {
        return StatusCategory.NEUTRAL;
    }
}
