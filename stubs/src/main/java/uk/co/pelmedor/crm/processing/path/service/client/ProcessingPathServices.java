// Stand-in for the maker's processing path service client (uk.co.pelmedor.crm.processing.path.service.client).
package uk.co.pelmedor.crm.processing.path.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.request.AdhocBillingRequest;

public interface ProcessingPathServices {

    Call<String> submitAdhocBillingRequest(AdhocBillingRequest request);
}
