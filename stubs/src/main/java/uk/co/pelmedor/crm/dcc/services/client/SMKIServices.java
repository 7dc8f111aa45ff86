// Stand-in for the maker's SMKIServices client (uk.co.pelmedor.crm.dcc.services.client): the SMKI repository.
package uk.co.pelmedor.crm.dcc.services.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateDataRequest;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateDataResponse;

public interface SMKIServices {

    Call<CertificateDataResponse> retrieveCertificate(CertificateDataRequest request);

    Call<String> downloadAuthorityRevocationList();

    Call<String> downloadCertificateRevocationList();
}
