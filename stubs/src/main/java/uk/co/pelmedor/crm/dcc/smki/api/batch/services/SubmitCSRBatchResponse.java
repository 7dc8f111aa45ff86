// Stand-in for the maker's answer to a SubmitCSRBatch (uk.co.pelmedor.crm.dcc.smki.api.batch.services).
package uk.co.pelmedor.crm.dcc.smki.api.batch.services;

public class SubmitCSRBatchResponse {
    private String build;
    private String iD;
    private String batchId;
    private String batchStatus;
    private String version;
    private Error error;

    public String getBuild() {
        return build;
    }

    public String getID() {
        return iD;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getBatchStatus() {
        return batchStatus;
    }

    public String getVersion() {
        return version;
    }

    public Error getError() {
        return error;
    }
}
