// Stand-in for the maker's ReportFormat enum (uk.co.pelmedor.crm.report.framework.model). The program
// names none of its constants.
package uk.co.pelmedor.crm.report.framework.model;

public enum ReportFormat {
    ;

    private String mimeType;

    public String getMimeType() {
        return mimeType;
    }
}
