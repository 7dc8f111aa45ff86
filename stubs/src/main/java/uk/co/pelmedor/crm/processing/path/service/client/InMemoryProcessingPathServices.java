// Stand-in processing path service: keeps the ad hoc billing requests it is given, in order.
package uk.co.pelmedor.crm.processing.path.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.request.AdhocBillingRequest;
import uk.co.pelmedor.crm.common.connection.Answers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InMemoryProcessingPathServices implements ProcessingPathServices {

    private final List<AdhocBillingRequest> requests = new CopyOnWriteArrayList<>();

    @Override
    public Call<String> submitAdhocBillingRequest(AdhocBillingRequest request) {
        requests.add(request);
        return Answers.ok("Ad hoc billing request " + requests.size() + " queued");
    }
}
