// Stand-in key management service: the organisation certificates of the seed file
// ("organisationalCertificates"); a signing request carries the PEM public key of a new EC key pair,
// and an uploaded signed certificate marks the certificate with its serial number as signed.
package uk.co.pelmedor.crm.key.management.service.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.common.security.CertificateUtils;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;
import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;
import uk.co.pelmedor.crm.security.framework.model.SigningRequest;
import uk.co.pelmedor.crm.security.framework.model.SigningRequestStatus;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

public class InMemoryKeyServices implements KeyServices {

    private final List<JsonObject> certificates = SeedData.list("organisationalCertificates", JsonObject.class);

    @Override
    public Call<List<CertificateDataLite>> getAllOrganisationalCertificates() {
        return Answers.ok(certificates.stream().map(c -> SeedData.GSON.fromJson(c, CertificateDataLite.class)).toList());
    }

    @Override
    public Call<CertificateData> getOrganisationalCertificate(String certificateId) {
        return find(certificateId).map(c -> Answers.ok(SeedData.GSON.fromJson(c, CertificateData.class))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<CertificateData> createOrganisationalCertificate(CertificateDataLite certificate) {
        JsonObject json = SeedData.GSON.toJsonTree(certificate).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        json.addProperty("status", CertificateStatus.UNSIGNED.name());
        json.addProperty("createdDate", ZonedDateTime.now().toString());
        certificates.add(json);
        return Answers.ok(SeedData.GSON.fromJson(json, CertificateData.class));
    }

    @Override
    public Call<CertificateData> createCertificateSigningRequest(String certificateId) {
        String pem;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(generator.generateKeyPair().getPublic().getEncoded())
                    + "\n-----END PUBLIC KEY-----";
        } catch (GeneralSecurityException e) {
            return Answers.error(500, e.getMessage());
        }
        return change(certificateId, c -> {
            JsonObject request = new JsonObject();
            request.addProperty("id", UUID.randomUUID().toString());
            request.addProperty("name", "Signing request " + (requests(c).size() + 1));
            request.addProperty("createdDate", ZonedDateTime.now().toString());
            request.addProperty("pemEncodedText", pem);
            request.addProperty("signingStatus", SigningRequestStatus.NEW.name());
            requests(c).add(request);
            c.addProperty("status", CertificateStatus.SIGNING_REQUESTED.name());
        });
    }

    @Override
    public Call<CertificateData> updateSigningRequest(SigningRequest signingRequest, String certificateId) {
        JsonObject changed = SeedData.GSON.toJsonTree(signingRequest).getAsJsonObject();
        changed.addProperty("lastModifiedDate", ZonedDateTime.now().toString());
        return change(certificateId, c -> {
            JsonArray requests = requests(c);
            for (int i = 0; i < requests.size(); i++) {
                if (Objects.equals(requests.get(i).getAsJsonObject().get("id").getAsString(), signingRequest.getId())) {
                    requests.set(i, changed);
                }
            }
        });
    }

    @Override
    public Call<String> updateWithSignedCertificate(RequestBody body, MultipartBody.Part file) {
        X509Certificate certificate;
        try (Buffer buffer = new Buffer()) {
            body.writeTo(buffer);
            certificate = CertificateUtils.convertToX509Certificate(buffer.readUtf8());
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            return Answers.error(400, "Not a certificate: " + e.getMessage());
        }
        String serial = certificate.getSerialNumber().toString(16);
        return certificates.stream().filter(c -> c.has("serialNumber") && c.get("serialNumber").getAsString().equalsIgnoreCase(serial)).findFirst()
                .map(c -> {
                    c.addProperty("status", CertificateStatus.SIGNED.name());
                    c.addProperty("expiryDate", certificate.getNotAfter().toInstant().atZone(ZoneOffset.UTC).toString());
                    return Answers.ok("Certificate " + serial + " signed");
                }).orElseGet(() -> Answers.error(404, "No certificate with serial number " + serial));
    }

    private Optional<JsonObject> find(String certificateId) {
        return certificates.stream().filter(c -> Objects.equals(c.get("id").getAsString(), certificateId)).findFirst();
    }

    private Call<CertificateData> change(String certificateId, Consumer<JsonObject> change) {
        return find(certificateId).map(c -> {
            change.accept(c);
            return Answers.ok(SeedData.GSON.fromJson(c, CertificateData.class));
        }).orElseGet(Answers::notFound);
    }

    private static JsonArray requests(JsonObject certificate) {
        if (!certificate.has("signingRequests") || !certificate.get("signingRequests").isJsonArray()) {
            certificate.add("signingRequests", new JsonArray());
        }
        return certificate.getAsJsonArray("signingRequests");
    }
}
