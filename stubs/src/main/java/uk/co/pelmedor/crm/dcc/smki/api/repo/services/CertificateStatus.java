// Stand-in for the maker's CertificateStatus enum (uk.co.pelmedor.crm.dcc.smki.api.repo.services).
package uk.co.pelmedor.crm.dcc.smki.api.repo.services;

public enum CertificateStatus {
    P, I, N, E, R
}
