// Stand-in for the maker's ContractLengthType enum (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public enum ContractLengthType {
    MONTHS, YEARS
}
