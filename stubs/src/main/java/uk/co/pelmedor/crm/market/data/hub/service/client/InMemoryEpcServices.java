// Part of the stand-in back end: EpcServices on the energy performance certificates seeded under
// "epcCertificates" by UPRN.
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.market.data.model.epc.Certificate;

public class InMemoryEpcServices implements EpcServices {

    private static class Certificates extends HashMap<String, Certificate> {
    }

    private final Map<String, Certificate> certificates = Optional.ofNullable(SeedData.object("epcCertificates", Certificates.class)).orElseGet(Certificates::new);

    @Override
    public Call<Certificate> getCertificate(BigDecimal uprn) {
        Certificate certificate = certificates.get(uprn.toPlainString());
        return certificate == null ? Answers.notFound() : Answers.ok(certificate);
    }
}
