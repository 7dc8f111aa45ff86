// Stand-in for the maker's CurrentBillProgress enum (uk.co.pelmedor.crm.revenue.management.model.cycle).
package uk.co.pelmedor.crm.revenue.management.model.cycle;

public enum CurrentBillProgress {
    PREPARING, MISSING_CONSUMPTION_DATA, CREATION_FAILED, CREATED
}
