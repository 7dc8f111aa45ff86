// Stand-in for the maker's service client BillingServices (uk.co.pelmedor.crm.user.management.service.client).
package uk.co.pelmedor.crm.user.management.service.client;

public interface BillingServices {
}
