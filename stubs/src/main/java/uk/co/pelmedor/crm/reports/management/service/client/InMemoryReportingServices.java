// Part of the stand-in back end: ReportingServices on the report definitions seeded under
// "reportDefinitions" by report name.
package uk.co.pelmedor.crm.reports.management.service.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.report.framework.model.ReportDefinition;

public class InMemoryReportingServices implements ReportingServices {

    private static class Definitions extends TreeMap<String, ReportDefinition> {
    }

    private final Map<String, ReportDefinition> definitions =
            Optional.ofNullable(SeedData.object("reportDefinitions", Definitions.class)).orElseGet(Definitions::new);

    @Override
    public Call<List<String>> getAllReportNames() {
        return Answers.ok(new ArrayList<>(definitions.keySet()));
    }

    @Override
    public Call<ReportDefinition> getReportDefinition(String reportName) {
        ReportDefinition definition = definitions.get(reportName);
        return definition == null ? Answers.notFound() : Answers.ok(SeedData.copy(definition));
    }
}
