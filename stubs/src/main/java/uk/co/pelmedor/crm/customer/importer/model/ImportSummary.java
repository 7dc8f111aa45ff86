// Stand-in for the maker's summary of a customer spreadsheet import (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

import java.time.OffsetDateTime;
import java.util.UUID;

public record ImportSummary(UUID importId, String customerId, String fileName, OffsetDateTime createDateTime, ImportState state) {
}
