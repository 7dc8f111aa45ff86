// Stand-in for the maker's event management service client (uk.co.pelmedor.crm.event.management.service.client);
// the program only binds it.
package uk.co.pelmedor.crm.event.management.service.client;

public interface EventServices {
}
