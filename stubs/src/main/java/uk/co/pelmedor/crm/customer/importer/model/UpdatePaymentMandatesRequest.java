// Stand-in for the maker's model UpdatePaymentMandatesRequest (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public class UpdatePaymentMandatesRequest {
}
