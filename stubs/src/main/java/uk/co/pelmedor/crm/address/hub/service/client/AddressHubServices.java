// Stand-in for the maker's address lookup service client (uk.co.pelmedor.crm.address.hub.service.client).
package uk.co.pelmedor.crm.address.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;

import java.util.List;

public interface AddressHubServices {

    Call<List<SummarizedAddress>> lookup(String text);
}
