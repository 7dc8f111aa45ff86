// Stand-in for the maker's request to set the startDate of rows of a customer spreadsheet import
// (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

public record UpdateStartDateRequest(UUID importId, List<UUID> rowIds, LocalDate startDate) {
}
