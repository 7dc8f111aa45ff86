// Stand-in for the maker's SubscriptionContract (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public class SubscriptionContract extends ServiceContract {
}
