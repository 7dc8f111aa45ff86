// Stand-in for the maker's model ImportStatus (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public class ImportStatus {
}
