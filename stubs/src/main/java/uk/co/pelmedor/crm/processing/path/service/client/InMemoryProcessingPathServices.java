// Stand-in processing path service: an ad hoc billing request becomes a job of its billing group in the in-memory
// billing services, of the request's type.
package uk.co.pelmedor.crm.processing.path.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.request.AdhocBillingRequest;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.InMemoryBillingServices;

public class InMemoryProcessingPathServices implements ProcessingPathServices {

    @Override
    public Call<String> submitAdhocBillingRequest(AdhocBillingRequest request) {
        return ((InMemoryBillingServices) PelmedorManagementService.inMemory(BillingServices.class)).job(request, null);
    }
}
