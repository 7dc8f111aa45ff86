// Stand-in key management service: the organisation certificates of the seed file
// ("organisationalCertificates"); a created certificate records the signed-in user and gets a new EC
// key pair, a serial number and a year's validity, and its X.509 certificate is published in the SMKI
// repository stand-in; a signing request carries the PEM public key of a new EC key pair, and an
// uploaded signed certificate marks the certificate with its serial number as signed.
package uk.co.pelmedor.crm.key.management.service.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.common.security.CertificateUtils;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.dcc.services.client.InMemorySMKIServices;
import uk.co.pelmedor.crm.dcc.services.client.SMKIServices;
import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;
import uk.co.pelmedor.crm.security.framework.model.CertificateRole;
import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;
import uk.co.pelmedor.crm.security.framework.model.KeyUsageType;
import uk.co.pelmedor.crm.security.framework.model.SigningRequest;
import uk.co.pelmedor.crm.security.framework.model.SigningRequestStatus;
import uk.co.pelmedor.crm.session.management.service.client.InMemorySessionServices;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Date;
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
        ZonedDateTime created = ZonedDateTime.now();
        BigInteger serial = new BigInteger(64, new SecureRandom());
        byte[] issued;
        try {
            issued = issue(keyPair(), serial, certificate.getName(), created, created.plusYears(1));
        } catch (GeneralSecurityException e) {
            return Answers.error(500, e.getMessage());
        }
        JsonObject json = SeedData.GSON.toJsonTree(certificate).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        json.addProperty("status", CertificateStatus.UNSIGNED.name());
        json.addProperty("createdByUserLogin", InMemorySessionServices.signedIn());
        json.addProperty("createdDate", created.toString());
        json.addProperty("expiryDate", created.plusYears(1).toString());
        json.addProperty("serialNumber", serial.toString(16));
        certificates.add(json);
        publish(certificate, serial.toString(16), pem("CERTIFICATE", issued));
        return Answers.ok(SeedData.GSON.fromJson(json, CertificateData.class));
    }

    /** Lists the issued certificate in the SMKI repository stand-in, in use. */
    private static void publish(CertificateDataLite certificate, String serial, String body) {
        JsonObject published = new JsonObject();
        published.addProperty("certificateSerial", serial);
        published.addProperty("certificateSubjectName", "CN=" + certificate.getName());
        published.addProperty("certificateSubjectAltName", certificate.getSecPartyEuiRef());
        published.addProperty("certificateStatus", "I");
        published.addProperty("certificateUsage", certificate.getKeyUsages().contains(KeyUsageType.keyAgreement) ? "KA" : "DS");
        // the repository's role codes: the roles in their order from 0, Other 127
        CertificateRole role = certificate.getCertificateRole();
        published.addProperty("certificateRole", role == null ? null : role == CertificateRole.OTHER ? 127 : role.ordinal());
        published.addProperty("certificateBody", body);
        ((InMemorySMKIServices) PelmedorManagementService.inMemory(SMKIServices.class)).publish(published);
    }

    @Override
    public Call<CertificateData> createCertificateSigningRequest(String certificateId) {
        String pem;
        try {
            pem = pem("PUBLIC KEY", keyPair().getPublic().getEncoded());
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

    private static KeyPair keyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END " + type + "-----";
    }

    /** The DER of an X.509 certificate of the key pair, signed with its own key, for the name (CN) and validity. */
    private static byte[] issue(KeyPair keys, BigInteger serial, String name, ZonedDateTime from, ZonedDateTime until) throws GeneralSecurityException {
        X500Name subject = new X500Name(new RDN[] {new RDN(BCStyle.CN, new DERUTF8String(name))});
        try {
            return new JcaX509v3CertificateBuilder(subject, serial, Date.from(from.toInstant()), Date.from(until.toInstant()), subject, keys.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())).getEncoded();
        } catch (OperatorCreationException | IOException e) {
            throw new GeneralSecurityException(e);
        }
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
