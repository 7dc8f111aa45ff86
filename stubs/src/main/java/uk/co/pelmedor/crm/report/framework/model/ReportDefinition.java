// Stand-in for the maker's ReportDefinition model (uk.co.pelmedor.crm.report.framework.model).
package uk.co.pelmedor.crm.report.framework.model;

import java.util.ArrayList;
import java.util.List;

public class ReportDefinition {
    private List<ReportFormat> reportFormats;
    private List<ReportDelivery> reportDeliveries = new ArrayList<>();

    public List<ReportFormat> getReportFormats() {
        return reportFormats;
    }

    public List<ReportDelivery> getReportDeliveries() {
        return reportDeliveries;
    }
}
