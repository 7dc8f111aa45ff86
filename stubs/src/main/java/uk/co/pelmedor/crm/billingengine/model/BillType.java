// Stand-in for the maker's BillType (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

public enum BillType {
    AD_HOC, SCHEDULED, MANUAL_ACTUAL, MANUAL_ESTIMATED, AUTOMATED
}
