// Part of the stand-in back end: SMKIBatchServices, acknowledging each batch of certificate signing
// requests it keeps.
package uk.co.pelmedor.crm.dcc.services.client;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.dcc.smki.api.batch.services.SubmitCSRBatch;
import uk.co.pelmedor.crm.dcc.smki.api.batch.services.SubmitCSRBatchResponse;

public class InMemorySMKIBatchServices implements SMKIBatchServices {

    private final List<SubmitCSRBatch> batches = new CopyOnWriteArrayList<>();

    @Override
    public Call<SubmitCSRBatchResponse> submitBatchCSR(SubmitCSRBatch batch) {
        JsonObject in = SeedData.GSON.toJsonTree(batch).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.add("iD", in.get("iD"));
        out.add("version", in.get("version"));
        out.addProperty("build", "stand-in");
        if (batch.getDeviceCSRs().isEmpty()) {
            out.addProperty("batchStatus", "Rejected");
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "E2");
            error.addProperty("errorText", "The batch holds no certificate signing requests");
            out.add("error", error);
        } else {
            batches.add(batch);
            out.addProperty("batchId", UUID.randomUUID().toString());
            out.addProperty("batchStatus", "Received " + batch.getDeviceCSRs().size() + " requests");
        }
        return Answers.ok(SeedData.GSON.fromJson(out, SubmitCSRBatchResponse.class));
    }
}
