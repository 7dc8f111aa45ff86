// Stand-in for the maker's SecPartyRole enum (uk.co.pelmedor.crm.market.model): the roles of a Smart
// Energy Code party, each with its code.
package uk.co.pelmedor.crm.market.model;

public enum SecPartyRole {
    IMPORT_ELECTRICITY_SUPPLIER("IS"),
    EXPORT_ELECTRICITY_SUPPLIER("ES"),
    ELECTRICITY_DISTRIBUTOR("ED"),
    GAS_SUPPLIER("GS"),
    GAS_TRANSPORTER("GT"),
    OTHER("OT"),
    DCC("DCC");

    private final String code;

    SecPartyRole(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
