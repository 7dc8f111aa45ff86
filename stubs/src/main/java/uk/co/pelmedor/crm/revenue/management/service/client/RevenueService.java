// Stand-in for the maker's RevenueService client (uk.co.pelmedor.crm.revenue.management.service.client).
package uk.co.pelmedor.crm.revenue.management.service.client;

import java.time.LocalDate;
import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.crm.revenue.management.model.cycle.AutomatedBillingProgress;
import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;

public interface RevenueService {

    Call<List<EstimatedContractValue>> getAll(String page, String size);

    Call<List<EstimatedContractValue>> getValueQueryCriteria(ContractValueQuery query);

    Call<AutomatedBillingProgress> getAutomatedBillingProgressForBillingGroup(String billingGroupId);

    Call<String> resolveMissingMeterConsumption(String mprn, LocalDate from, LocalDate to);
}
