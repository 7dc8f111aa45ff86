// Stand-in for the maker's EpcServices client (uk.co.pelmedor.crm.market.data.hub.service.client).
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.math.BigDecimal;

import retrofit2.Call;
import uk.co.pelmedor.crm.market.data.model.epc.Certificate;

public interface EpcServices {

    Call<Certificate> getCertificate(BigDecimal uprn);
}
