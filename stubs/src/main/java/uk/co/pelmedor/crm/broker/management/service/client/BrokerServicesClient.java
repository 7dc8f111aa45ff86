// Stand-in for the maker's BrokerServicesClient factory (uk.co.pelmedor.crm.broker.management.service.client).
package uk.co.pelmedor.crm.broker.management.service.client;

import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;

public final class BrokerServicesClient {

    private BrokerServicesClient() {
    }

    public static BrokerServices brokerServices() {
        return PelmedorManagementService.inMemory(BrokerServices.class);
    }
}
