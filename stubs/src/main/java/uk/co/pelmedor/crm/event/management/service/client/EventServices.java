// Stand-in for the maker's service client EventServices (uk.co.pelmedor.crm.event.management.service.client).
package uk.co.pelmedor.crm.event.management.service.client;

public interface EventServices {
}
