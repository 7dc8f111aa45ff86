// Stand-in for the maker's CarbonIntensitySummary model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

import java.time.LocalDate;

public record CarbonIntensitySummary(LocalDate date, Integer avg, Integer max, Integer min) {
}
