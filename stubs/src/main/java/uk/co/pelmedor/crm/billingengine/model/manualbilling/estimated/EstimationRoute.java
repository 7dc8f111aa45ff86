// Stand-in for the maker's EstimationRoute (uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated;

public enum EstimationRoute {
    MANUAL_ENTRY, LATEST_EAC
}
