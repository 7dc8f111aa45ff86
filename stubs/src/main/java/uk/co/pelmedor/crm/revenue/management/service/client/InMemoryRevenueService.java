// Part of the stand-in back end: RevenueService on the estimated contract values kept in memory,
// seeded from "estimatedContractValues", and the billing progress seeded under
// "automatedBillingProgress" by billing group id.
package uk.co.pelmedor.crm.revenue.management.service.client;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.crm.revenue.management.model.cycle.AutomatedBillingProgress;
import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;
import uk.co.pelmedor.crm.revenue.management.model.query.StatusQueryCriteria;
import uk.co.pelmedor.crm.revenue.management.model.query.SupplyStartDateQueryCriteria;
import uk.co.pelmedor.crm.revenue.management.model.query.TypeQueryCriteria;
import uk.co.pelmedor.crm.revenue.management.model.query.ValueQueryCriteria;

public class InMemoryRevenueService implements RevenueService {

    private static class Progresses extends HashMap<String, AutomatedBillingProgress> {
    }

    private final List<EstimatedContractValue> values = SeedData.list("estimatedContractValues", EstimatedContractValue.class);
    private final Map<String, AutomatedBillingProgress> progress =
            Optional.ofNullable(SeedData.object("automatedBillingProgress", Progresses.class)).orElseGet(Progresses::new);

    @Override
    public Call<List<EstimatedContractValue>> getAll(String page, String size) {
        int pageSize = Integer.parseInt(size);
        return Answers.ok(SeedData.copies(values.stream().skip((long) (Integer.parseInt(page) - 1) * pageSize).limit(pageSize).toList()));
    }

    /**
     * The values whose amount, status and supply start lie in the query's ranges and whose product
     * type it names. The status is the one the revenue page shows, from the number of issues found
     * (none on track, up to two in progress, up to four error, more blocked), as the value that
     * the status picker's mark for it stands for.
     */
    @Override
    public Call<List<EstimatedContractValue>> getValueQueryCriteria(ContractValueQuery query) {
        ValueQueryCriteria amount = query.getContractValueQueryCriteria();
        StatusQueryCriteria status = query.getResolutionStatusQueryCriteria();
        TypeQueryCriteria type = query.getContractTypeQueryCriteria();
        SupplyStartDateQueryCriteria supplyStart = query.getSupplyStartDateQueryCriteria();
        return Answers.ok(SeedData.copies(values.stream()
                .filter(v -> amount == null || ((amount.getFromAmount() == null || v.getAmount() >= amount.getFromAmount())
                        && (amount.getToAmount() == null || v.getAmount() <= amount.getToAmount())))
                .filter(v -> {
                    int issues = v.getIntrospectionCheckResults() == null ? 0 : v.getIntrospectionCheckResults().size();
                    double value = issues == 0 ? 1.0 : issues <= 2 ? 0.66 : issues <= 4 ? 0.33 : 0.0;
                    return status == null || (value >= status.getMinStatusValue() && value <= status.getMaxStatusValue());
                })
                .filter(v -> type == null || type.getTypes().contains(v.getProductTypeId()))
                .filter(v -> {
                    JsonElement start = SeedData.GSON.toJsonTree(v).getAsJsonObject().get("supplyStartDate");
                    return supplyStart == null || (start != null && !OffsetDateTime.parse(start.getAsString()).isBefore(supplyStart.getFromDate())
                            && !OffsetDateTime.parse(start.getAsString()).isAfter(supplyStart.getToDate()));
                })
                .toList()));
    }

    @Override
    public Call<AutomatedBillingProgress> getAutomatedBillingProgressForBillingGroup(String billingGroupId) {
        AutomatedBillingProgress answer = progress.get(billingGroupId);
        return answer == null ? Answers.notFound() : Answers.ok(SeedData.copy(answer));
    }

    @Override
    public Call<String> resolveMissingMeterConsumption(String mprn, LocalDate from, LocalDate to) {
        if (mprn == null || from == null || to == null || to.isBefore(from)) {
            return Answers.error(400, "An MPRN and a date range are needed");
        }
        return Answers.ok("Missing consumption of " + mprn + " from " + from + " to " + to + " queued for reprocessing");
    }
}
