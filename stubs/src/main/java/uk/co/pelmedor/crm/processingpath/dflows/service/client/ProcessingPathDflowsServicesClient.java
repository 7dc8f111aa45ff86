// Stand-in for the maker's factory of the data flow service client
// (uk.co.pelmedor.crm.processingpath.dflows.service.client).
package uk.co.pelmedor.crm.processingpath.dflows.service.client;

import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;

public final class ProcessingPathDflowsServicesClient {

    private ProcessingPathDflowsServicesClient() {
    }

    public static ProcessingPathDflowsServices processingPathDflowsServices() {
        return PelmedorManagementService.inMemory(ProcessingPathDflowsServices.class);
    }
}
