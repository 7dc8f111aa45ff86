// Stand-in for the maker's CertificateType enum (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

public enum CertificateType {
    ORGANISATION_CERTIFICATE, DEVICE_CERTIFICATE, INTERNAL_CERTIFICATE
}
