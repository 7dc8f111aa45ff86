// Stand-in for the maker's request to set the mandateId of rows of a customer spreadsheet import
// (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

import java.util.List;
import java.util.UUID;

public record UpdatePaymentMandatesRequest(UUID importId, List<UUID> rowIds, String mandateId) {
}
