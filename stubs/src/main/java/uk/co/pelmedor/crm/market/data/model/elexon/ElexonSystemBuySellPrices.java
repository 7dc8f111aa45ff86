// Stand-in for the maker's answer with the system prices of one settlement day (uk.co.pelmedor.crm.market.data.model.elexon).
package uk.co.pelmedor.crm.market.data.model.elexon;

import java.time.LocalDate;
import java.util.List;

public record ElexonSystemBuySellPrices(LocalDate settlementDate, List<ElexonSystemBuySellPrice> elexonSystemBuySellPrices) {
}
