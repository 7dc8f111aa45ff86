// Stand-in for the maker's NationalGridRegion model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

public record NationalGridRegion(String shortName, String dnoRegion) {
}
