// Stand-in for the maker's BackingDataFileFormat enum (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public enum BackingDataFileFormat {
    PELMEDOR_STANDARD
}
