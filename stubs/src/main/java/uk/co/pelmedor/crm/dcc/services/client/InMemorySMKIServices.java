// Part of the stand-in back end: SMKIServices on the repository certificates seeded under
// "smkiCertificates" and those published for the certificates that the key management stand-in
// creates; the revocation lists list the serials of the revoked ones.
package uk.co.pelmedor.crm.dcc.services.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateDataRequest;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateDataResponse;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateResponse;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateStatus;

public class InMemorySMKIServices implements SMKIServices {

    /** The role number that the repository gives to issuing authority certificates. */
    private static final int ISSUING_AUTHORITY = 7;

    private final List<CertificateResponse> certificates = SeedData.list("smkiCertificates", CertificateResponse.class);

    @Override
    public Call<CertificateDataResponse> retrieveCertificate(CertificateDataRequest request) {
        JsonElement serial = SeedData.GSON.toJsonTree(request).getAsJsonObject().get("certificateSerial");
        CertificateDataResponse response = new CertificateDataResponse();
        certificates.stream().filter(c -> serial != null && serial.getAsString().equals(c.getCertificateSerial())).forEach(response.getCertificateResponses()::add);
        return Answers.ok(response);
    }

    /** Adds a certificate that has been issued (the key management stand-in's created ones). */
    public void publish(JsonObject certificate) {
        certificates.add(SeedData.GSON.fromJson(certificate, CertificateResponse.class));
    }

    @Override
    public Call<String> downloadAuthorityRevocationList() {
        return Answers.ok(revoked(true));
    }

    @Override
    public Call<String> downloadCertificateRevocationList() {
        return Answers.ok(revoked(false));
    }

    private String revoked(boolean authorities) {
        return certificates.stream()
                .filter(c -> c.getCertificateStatus() == CertificateStatus.R)
                .filter(c -> authorities == Integer.valueOf(ISSUING_AUTHORITY).equals(c.getCertificateRole()))
                .map(c -> c.getCertificateSerial() + " " + c.getCertificateSubjectName())
                .collect(Collectors.joining("\n", "Revoked certificates:\n", "\n"));
    }
}
