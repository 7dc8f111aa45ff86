// Stand-in for the maker's CarbonIntensity model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

public record CarbonIntensity(Integer forecast, Integer actual) {
}
