// Stand-in for the maker's model UpdateContractRequest (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public class UpdateContractRequest {
}
