// Stand-in for the maker's CertificateRole enum (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

public enum CertificateRole {
    ROOT, RECOVERY, SUPPLIER, NETWORK_OPERATOR, ACCESS_CONTROL_BROKER, TRANSITIONAL_COS, WAN_PROVIDER, ISSUING_AUTHORITY, OTHER
}
