// Stand-in for the maker's service client AuditTrailServices (uk.co.pelmedor.crm.audit.trail.services.client).
package uk.co.pelmedor.crm.audit.trail.services.client;

public interface AuditTrailServices {
}
