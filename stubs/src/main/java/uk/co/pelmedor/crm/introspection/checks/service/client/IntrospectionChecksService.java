// Stand-in for the maker's IntrospectionChecksService service client (uk.co.pelmedor.crm.introspection.checks.service.client).
package uk.co.pelmedor.crm.introspection.checks.service.client;

public interface IntrospectionChecksService {
}
