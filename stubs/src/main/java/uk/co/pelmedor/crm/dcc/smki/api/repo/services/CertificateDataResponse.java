// Stand-in for the maker's CertificateDataResponse model (uk.co.pelmedor.crm.dcc.smki.api.repo.services).
package uk.co.pelmedor.crm.dcc.smki.api.repo.services;

import java.util.ArrayList;
import java.util.List;

public class CertificateDataResponse {
    private List<CertificateResponse> certificateResponses = new ArrayList<>();

    public List<CertificateResponse> getCertificateResponses() {
        return certificateResponses;
    }
}
