// Stand-in for the maker's CycleProgress enum (uk.co.pelmedor.crm.revenue.management.model.cycle).
package uk.co.pelmedor.crm.revenue.management.model.cycle;

public enum CycleProgress {
    INITIALISING, IN_PROGRESS, PAUSED, COMPLETE
}
