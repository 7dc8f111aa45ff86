// Stand-in for the maker's coded gas meter attributes (meter type, supply meter point class, market
// sector and so on) with their descriptions (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

public record GasMeterCode(String code, String description) {

    public String getDescription() {
        return description;
    }
}
