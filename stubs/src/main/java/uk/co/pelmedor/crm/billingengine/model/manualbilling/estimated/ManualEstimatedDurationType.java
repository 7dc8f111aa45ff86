// Stand-in for the maker's ManualEstimatedDurationType (uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated;

public enum ManualEstimatedDurationType {
    MONTHLY, DATE
}
