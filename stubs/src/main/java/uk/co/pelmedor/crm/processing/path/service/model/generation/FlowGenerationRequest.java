// Stand-in for the maker's request to send or receive an industry data flow file
// (uk.co.pelmedor.crm.processing.path.service.model.generation).
package uk.co.pelmedor.crm.processing.path.service.model.generation;

import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DTCFlowFile;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.SubmissionRequest;

public class FlowGenerationRequest {

    private String flowName;
    private DTCFlowFile flowFile;
    private SubmissionRequest submissionRequest;

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public DTCFlowFile getFlowFile() {
        return flowFile;
    }

    public void setFlowFile(DTCFlowFile flowFile) {
        this.flowFile = flowFile;
    }

    public void setSubmissionRequest(SubmissionRequest submissionRequest) {
        this.submissionRequest = submissionRequest;
    }
}
