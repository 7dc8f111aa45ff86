// Part of the stand-in back end: IntrospectionChecksService, whose client the program binds but never calls.
package uk.co.pelmedor.crm.introspection.checks.service.client;

public class InMemoryIntrospectionChecksService implements IntrospectionChecksService {
}
