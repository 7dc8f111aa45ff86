// Stand-in for the maker's BackingDataFileType enum (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public enum BackingDataFileType {
    CONSUMPTION_FILE
}
