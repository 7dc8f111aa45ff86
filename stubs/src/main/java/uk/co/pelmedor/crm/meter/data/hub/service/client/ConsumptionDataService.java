// Stand-in for the maker's smart meter consumption service client (uk.co.pelmedor.crm.meter.data.hub.service.client).
package uk.co.pelmedor.crm.meter.data.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.meter.data.common.consumption.ConsumptionSummary;
import uk.co.pelmedor.crm.meter.data.common.consumption.HHConsumptionSummary;

import java.time.LocalDate;

public interface ConsumptionDataService {

    Call<HHConsumptionSummary> getConsumptionDataByDateMprn(String mprn, LocalDate date);

    Call<ConsumptionSummary> getConsumptionDataDailyByDateRangeMprn(String mprn, LocalDate from, LocalDate to);

    Call<ConsumptionSummary> getConsumptionDataMonthlyByDateRangeMprn(String mprn, LocalDate from, LocalDate to);

    Call<ConsumptionSummary> getConsumptionDataYearlyByDateRangeMprn(String mprn, LocalDate from, LocalDate to);
}
