// Stand-in for the maker's model RowDetail (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public class RowDetail {




}
