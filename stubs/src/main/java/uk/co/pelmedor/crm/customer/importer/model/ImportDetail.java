// Stand-in for the maker's rows of a customer spreadsheet import (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

import java.util.List;

public record ImportDetail(List<RowDetail> rows) {
}
