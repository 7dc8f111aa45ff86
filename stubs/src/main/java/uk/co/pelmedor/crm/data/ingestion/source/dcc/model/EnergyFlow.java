// Stand-in for the maker's energy flow of a DCC energy transaction (uk.co.pelmedor.crm.data.ingestion.source.dcc.model).
package uk.co.pelmedor.crm.data.ingestion.source.dcc.model;

public enum EnergyFlow {
    IMPORT, EXPORT
}
