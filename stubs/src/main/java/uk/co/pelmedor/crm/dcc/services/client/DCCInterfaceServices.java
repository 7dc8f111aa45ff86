// Stand-in for the maker's DCCInterfaceServices (uk.co.pelmedor.crm.dcc.services.client): instead of
// clients of the DCC web services it hands out their in-memory implementations.
package uk.co.pelmedor.crm.dcc.services.client;

import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;

public class DCCInterfaceServices {

    public <T> T getServicesForType(DCCWebServices service, Class<T> type) {
        return PelmedorManagementService.inMemory(type);
    }
}
