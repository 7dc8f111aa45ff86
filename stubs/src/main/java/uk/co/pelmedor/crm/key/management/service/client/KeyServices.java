// Stand-in for the maker's service client KeyServices (uk.co.pelmedor.crm.key.management.service.client).
package uk.co.pelmedor.crm.key.management.service.client;

public interface KeyServices {
}
