// Part of the stand-in back end: SMKIServices on the repository certificates seeded under
// "smkiCertificates"; the revocation lists list the serials of the revoked ones.
package uk.co.pelmedor.crm.dcc.services.client;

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
        String serial = SeedData.GSON.toJsonTree(request).getAsJsonObject().get("certificateSerial").getAsString();
        CertificateDataResponse response = new CertificateDataResponse();
        certificates.stream().filter(c -> serial.equals(c.getCertificateSerial())).forEach(response.getCertificateResponses()::add);
        return Answers.ok(response);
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
