// Stand-in for the maker's InfrastructureType enum (uk.co.pelmedor.crm.security.framework.model).
package uk.co.pelmedor.crm.security.framework.model;

public enum InfrastructureType {
    SMKI, DCCKI, IKI
}
