// Stand-in for the maker's VMRServices client (uk.co.pelmedor.crm.market.data.hub.service.client); the program binds it but calls none of its methods.
package uk.co.pelmedor.crm.market.data.hub.service.client;

public interface VMRServices {
}
