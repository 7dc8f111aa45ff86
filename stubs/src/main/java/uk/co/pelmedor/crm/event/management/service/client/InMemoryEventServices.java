// Stand-in event management service: the client has no calls, so there is nothing to keep.
package uk.co.pelmedor.crm.event.management.service.client;

public class InMemoryEventServices implements EventServices {
}
