// Stand-in for the maker's ManualEstimatedReadingType (uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated;

public enum ManualEstimatedReadingType {
    MANUAL_ENTRY, FROM_BILL, ESTIMATE
}
