// Stand-in for the maker's factory of the processing path service client
// (uk.co.pelmedor.crm.processing.path.service.client).
package uk.co.pelmedor.crm.processing.path.service.client;

import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;

public final class ProcessingPathServicesClient {

    private ProcessingPathServicesClient() {
    }

    public static ProcessingPathServices processingPathServices() {
        return PelmedorManagementService.inMemory(ProcessingPathServices.class);
    }
}
