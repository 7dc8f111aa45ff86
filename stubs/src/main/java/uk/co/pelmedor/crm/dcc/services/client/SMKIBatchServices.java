// Stand-in for the maker's SMKIBatchServices client (uk.co.pelmedor.crm.dcc.services.client).
package uk.co.pelmedor.crm.dcc.services.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.dcc.smki.api.batch.services.SubmitCSRBatch;
import uk.co.pelmedor.crm.dcc.smki.api.batch.services.SubmitCSRBatchResponse;

public interface SMKIBatchServices {

    Call<SubmitCSRBatchResponse> submitBatchCSR(SubmitCSRBatch batch);
}
