// Stand-in for the maker's progress of a customer spreadsheet import (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public record ImportStatus(ImportState state, int rows) {
}
