// Stand-in for the maker's SMKIAdhocServices client (uk.co.pelmedor.crm.dcc.services.client).
package uk.co.pelmedor.crm.dcc.services.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.dcc.smki.api.adhoc.services.DeviceCertificateSigningRequest;
import uk.co.pelmedor.crm.dcc.smki.api.adhoc.services.DeviceCertificateSigningResponse;

public interface SMKIAdhocServices {

    Call<DeviceCertificateSigningResponse> submitAdhocCSR(DeviceCertificateSigningRequest request);
}
