// Stand-in for the maker's row of a customer spreadsheet import (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

import java.time.LocalDate;
import java.util.UUID;

public record RowDetail(UUID customerImportId, String mpan, String address, String contractId, String contractName,
                        String mandateId, String mandateName, String brokerId, String brokerName, LocalDate contractStartDate, Double kva) {
}
