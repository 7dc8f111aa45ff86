// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.BillingFrequency.
package uk.co.pelmedor.crm.product.management.model;

public enum BillingFrequency {
    HOURLY, DAILY, WEEKLY, MONTHLY, QUARTERLY
}
