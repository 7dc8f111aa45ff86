// Stand-in for the maker's Error model (uk.co.pelmedor.crm.dcc.smki.api.batch.services).
package uk.co.pelmedor.crm.dcc.smki.api.batch.services;

public class Error {
    private String errorCode;
    private String errorText;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
