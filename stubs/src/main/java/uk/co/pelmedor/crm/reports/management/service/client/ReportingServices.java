// Stand-in for the maker's ReportingServices client (uk.co.pelmedor.crm.reports.management.service.client).
package uk.co.pelmedor.crm.reports.management.service.client;

import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.report.framework.model.ReportDefinition;

public interface ReportingServices {

    Call<List<String>> getAllReportNames();

    Call<ReportDefinition> getReportDefinition(String reportName);
}
