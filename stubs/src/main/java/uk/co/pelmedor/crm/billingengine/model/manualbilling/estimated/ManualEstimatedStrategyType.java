// Stand-in for the maker's ManualEstimatedStrategyType (uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated;

public enum ManualEstimatedStrategyType {
    MONTHLY_SKEWED
}
