// Stand-in smart meter consumption service: the half-hourly readings of the seed file
// ("halfHourlyConsumptions": per meter and day, 48 values in kWh and the unit price) summed up per day,
// month or year.
package uk.co.pelmedor.crm.meter.data.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.meter.data.common.consumption.ConsumptionSummary;
import uk.co.pelmedor.crm.meter.data.common.consumption.DayConsumptionSummaryLite;
import uk.co.pelmedor.crm.meter.data.common.consumption.HHConsumptionLite;
import uk.co.pelmedor.crm.meter.data.common.consumption.HHConsumptionSummary;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;

public class InMemoryConsumptionDataService implements ConsumptionDataService {

    private static class Day {
        String mprn;
        LocalDate date;
        List<Double> values;
        double unitPrice;
        boolean estimated;
    }

    private final List<Day> days = SeedData.list("halfHourlyConsumptions", Day.class);

    @Override
    public Call<HHConsumptionSummary> getConsumptionDataByDateMprn(String mprn, LocalDate date) {
        List<HHConsumptionLite> periods = new ArrayList<>();
        days.stream().filter(d -> Objects.equals(d.mprn, mprn) && d.date.equals(date)).findFirst().ifPresent(d -> {
            for (int i = 0; i < d.values.size(); i++) {
                periods.add(new HHConsumptionLite(i + 1, d.values.get(i), d.estimated));
            }
        });
        return Answers.ok(new HHConsumptionSummary(periods, periods.stream().mapToDouble(HHConsumptionLite::consumption).max().stream().boxed().findFirst().orElse(null),
                periods.stream().mapToDouble(HHConsumptionLite::consumption).min().stream().boxed().findFirst().orElse(null)));
    }

    @Override
    public Call<ConsumptionSummary> getConsumptionDataDailyByDateRangeMprn(String mprn, LocalDate from, LocalDate to) {
        return summary(mprn, from, to, date -> date);
    }

    @Override
    public Call<ConsumptionSummary> getConsumptionDataMonthlyByDateRangeMprn(String mprn, LocalDate from, LocalDate to) {
        return summary(mprn, from, to, date -> date.withDayOfMonth(1));
    }

    @Override
    public Call<ConsumptionSummary> getConsumptionDataYearlyByDateRangeMprn(String mprn, LocalDate from, LocalDate to) {
        return summary(mprn, from, to, date -> date.withDayOfYear(1));
    }

    /** The days of the meter from "from" to "to" (both included), added up per period that bucket names. */
    private Call<ConsumptionSummary> summary(String mprn, LocalDate from, LocalDate to, Function<LocalDate, LocalDate> bucket) {
        Map<LocalDate, DayConsumptionSummaryLite> sums = new TreeMap<>();
        days.stream().filter(d -> Objects.equals(d.mprn, mprn) && !d.date.isBefore(from) && !d.date.isAfter(to)).forEach(d -> {
            double consumption = d.values.stream().mapToDouble(Double::doubleValue).sum();
            sums.merge(bucket.apply(d.date), new DayConsumptionSummaryLite(bucket.apply(d.date), consumption, consumption * d.unitPrice, d.estimated),
                    (a, b) -> new DayConsumptionSummaryLite(a.date(), a.consumption() + b.consumption(), a.consumptionCost() + b.consumptionCost(),
                            a.estimated() || b.estimated()));
        });
        List<DayConsumptionSummaryLite> result = List.copyOf(sums.values());
        return Answers.ok(new ConsumptionSummary(result,
                result.stream().mapToDouble(DayConsumptionSummaryLite::consumption).max().stream().boxed().findFirst().orElse(null),
                result.stream().mapToDouble(DayConsumptionSummaryLite::consumption).min().stream().boxed().findFirst().orElse(null)));
    }
}
