// Stand-in for the maker's industry data flow (DTC) service client
// (uk.co.pelmedor.crm.processingpath.dflows.service.client).
package uk.co.pelmedor.crm.processingpath.dflows.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DTCFlowFile;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.SubmissionRequest;
import uk.co.pelmedor.crm.processing.path.service.model.generation.FlowGenerationRequest;

import java.util.List;

public interface ProcessingPathDflowsServices {

    Call<List<DTCFlowFile>> parseFile(String data);

    Call<DTCFlowFile> createDflowTemplate(SubmissionRequest request);

    Call<String> sendDflowFile(FlowGenerationRequest request);

    Call<String> receiveDflowFile(FlowGenerationRequest request);

    Call<String> sendDflowFileRaw(String data);

    Call<String> receiveDflowFileRaw(String data);
}
