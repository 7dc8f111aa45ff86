// Part of the stand-in back end: SMKIAdhocServices, acknowledging each ad hoc certificate signing request
// it keeps. With no certificate authority behind it, no certificate is issued.
package uk.co.pelmedor.crm.dcc.services.client;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.dcc.smki.api.adhoc.services.DeviceCertificateSigningRequest;
import uk.co.pelmedor.crm.dcc.smki.api.adhoc.services.DeviceCertificateSigningResponse;

public class InMemorySMKIAdhocServices implements SMKIAdhocServices {

    private final List<DeviceCertificateSigningRequest> requests = new CopyOnWriteArrayList<>();

    @Override
    public Call<DeviceCertificateSigningResponse> submitAdhocCSR(DeviceCertificateSigningRequest request) {
        JsonObject in = SeedData.GSON.toJsonTree(request).getAsJsonObject();
        JsonElement csr = in.get("certificateSigningRequest");
        JsonObject out = new JsonObject();
        out.add("iD", in.get("iD"));
        out.add("version", in.get("version"));
        out.addProperty("build", "stand-in");
        out.addProperty("transactionId", UUID.randomUUID().toString());
        if (csr == null || csr.getAsString().isBlank()) {
            out.addProperty("status", "Rejected");
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "E1");
            error.addProperty("errorText", "The certificate signing request is empty");
            out.add("error", error);
        } else {
            requests.add(request);
            out.addProperty("status", "Received");
        }
        return Answers.ok(SeedData.GSON.fromJson(out, DeviceCertificateSigningResponse.class));
    }
}
