// Stand-in for the maker's EnergyTransaction model (uk.co.pelmedor.crm.data.ingestion.source.dcc.model).
package uk.co.pelmedor.crm.data.ingestion.source.dcc.model;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.List;

public record EnergyTransaction(String mpan, EnergyParty energyParty, EnergyFlow energyFlow, SecParty secParty, EnergyTransactionStatus status, ZonedDateTime taskStartTime, ZonedDateTime taskEndTime, ZonedDateTime periodStart, ZonedDateTime periodEnd, String errorDetail, int retryCount, Integer expected, List<BigDecimal> energyData) {
}
