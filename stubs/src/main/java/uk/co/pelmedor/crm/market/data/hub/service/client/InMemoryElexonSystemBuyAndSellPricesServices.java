// Part of the stand-in back end: ElexonSystemBuyAndSellPricesServices on the settlement days of prices
// seeded under "systemBuySellPrices", dated by SeedDays.
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDate;
import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedDays;
import uk.co.pelmedor.crm.market.data.model.elexon.ElexonSystemBuySellPrices;

public class InMemoryElexonSystemBuyAndSellPricesServices implements ElexonSystemBuyAndSellPricesServices {

    private final List<ElexonSystemBuySellPrices> days = SeedDays.list("systemBuySellPrices", ElexonSystemBuySellPrices.class);

    /** The prices of the day, none when the day has no prices yet. */
    @Override
    public Call<ElexonSystemBuySellPrices> getSystemBuySellPriceForDate(LocalDate date) {
        return Answers.ok(days.stream().filter(d -> d.settlementDate().equals(date)).findFirst()
                .orElseGet(() -> new ElexonSystemBuySellPrices(date, List.of())));
    }
}
