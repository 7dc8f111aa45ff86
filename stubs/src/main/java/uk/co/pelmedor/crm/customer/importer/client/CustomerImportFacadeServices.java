// Stand-in for the maker's service client CustomerImportFacadeServices (uk.co.pelmedor.crm.customer.importer.client).
package uk.co.pelmedor.crm.customer.importer.client;

public interface CustomerImportFacadeServices {
}
