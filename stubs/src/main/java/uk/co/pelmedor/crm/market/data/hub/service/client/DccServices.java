// Stand-in for the maker's DccServices client (uk.co.pelmedor.crm.market.data.hub.service.client).
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDateTime;
import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.data.ingestion.source.dcc.model.EnergyTransaction;

public interface DccServices {

    Call<Boolean> getEnergySubscriptionData(String mprn);

    Call<List<EnergyTransaction>> getEnergyTransactionData(List<String> mpans, LocalDateTime from, LocalDateTime to);
}
