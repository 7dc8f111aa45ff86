// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.Device.
package uk.co.pelmedor.crm.product.management.model;

public class Device extends Product {
}
