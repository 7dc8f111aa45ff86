// Stand-in for the maker's CertificateUsage enum (uk.co.pelmedor.crm.dcc.smki.api.repo.services).
package uk.co.pelmedor.crm.dcc.smki.api.repo.services;

public enum CertificateUsage {
    DS, KA, CS
}
