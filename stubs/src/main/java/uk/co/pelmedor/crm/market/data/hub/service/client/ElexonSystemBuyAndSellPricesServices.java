// Stand-in for the maker's ElexonSystemBuyAndSellPricesServices client (uk.co.pelmedor.crm.market.data.hub.service.client).
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDate;

import retrofit2.Call;
import uk.co.pelmedor.crm.market.data.model.elexon.ElexonSystemBuySellPrices;

public interface ElexonSystemBuyAndSellPricesServices {

    Call<ElexonSystemBuySellPrices> getSystemBuySellPriceForDate(LocalDate date);
}
