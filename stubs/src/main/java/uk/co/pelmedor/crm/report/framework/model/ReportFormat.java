// Stand-in for the maker's ReportFormat enum (uk.co.pelmedor.crm.report.framework.model): the formats
// a report can be written in, each with its MIME type.
package uk.co.pelmedor.crm.report.framework.model;

public enum ReportFormat {
    PDF("application/pdf"),
    CSV("text/csv"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

    private final String mimeType;

    ReportFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
