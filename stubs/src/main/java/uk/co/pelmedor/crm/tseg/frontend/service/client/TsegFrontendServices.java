// Stand-in for the maker's TsegFrontendServices client (uk.co.pelmedor.crm.tseg.frontend.service.client).
package uk.co.pelmedor.crm.tseg.frontend.service.client;

import okhttp3.MultipartBody;
import retrofit2.Call;

public interface TsegFrontendServices {

    Call<String> uploadCustomerRegistrationData(MultipartBody.Part file);
}
