// Stand-in for the maker's request to make or submit an industry data flow
// (uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows).
package uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows;

public class SubmissionRequest {

    private Integer flowCounter;
    private String auditComment;

    public Integer getFlowCounter() {
        return flowCounter;
    }

    public void setFlowCounter(Integer flowCounter) {
        this.flowCounter = flowCounter;
    }

    public void setAuditComment(String auditComment) {
        this.auditComment = auditComment;
    }
}
