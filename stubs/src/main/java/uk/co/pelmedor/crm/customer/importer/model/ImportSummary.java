// Stand-in for the maker's model ImportSummary (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public class ImportSummary {




}
