// Stand-in for the maker's key management (organisation certificates) service client
// (uk.co.pelmedor.crm.key.management.service.client).
package uk.co.pelmedor.crm.key.management.service.client;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;
import uk.co.pelmedor.crm.security.framework.model.SigningRequest;

import java.util.List;

public interface KeyServices {

    Call<List<CertificateDataLite>> getAllOrganisationalCertificates();

    Call<CertificateData> getOrganisationalCertificate(String certificateId);

    Call<CertificateData> createOrganisationalCertificate(CertificateDataLite certificate);

    Call<CertificateData> createCertificateSigningRequest(String certificateId);

    Call<CertificateData> updateSigningRequest(SigningRequest signingRequest, String certificateId);

    Call<String> updateWithSignedCertificate(RequestBody body, MultipartBody.Part file);
}
