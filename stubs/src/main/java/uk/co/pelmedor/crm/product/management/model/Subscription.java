// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.Subscription.
package uk.co.pelmedor.crm.product.management.model;

public class Subscription extends Product {
}
