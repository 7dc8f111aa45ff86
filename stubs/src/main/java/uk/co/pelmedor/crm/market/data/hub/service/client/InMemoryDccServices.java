// Part of the stand-in back end: DccServices on the meter points with an energy subscription, seeded
// under "energySubscriptions", and the DCC energy transactions seeded under "energyTransactions".
// The seeded transactions are one week of daily ingestion; the stand-in answers each interval asked
// with that week moved by whole weeks onto every week the interval covers, up to the present.
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.data.ingestion.source.dcc.model.EnergyTransaction;

public class InMemoryDccServices implements DccServices {

    private static final ZoneId LONDON = ZoneId.of("Europe/London");

    private final List<String> subscriptions = SeedData.list("energySubscriptions", String.class);
    private final List<EnergyTransaction> transactions = SeedData.list("energyTransactions", EnergyTransaction.class);

    @Override
    public Call<Boolean> getEnergySubscriptionData(String mprn) {
        return subscriptions.contains(mprn) ? Answers.ok(true) : Answers.notFound();
    }

    /**
     * The transactions of the meter points whose period overlaps the given London times, each
     * seeded one moved by every whole number of weeks that brings it into that interval; none whose
     * task starts after now.
     */
    @Override
    public Call<List<EnergyTransaction>> getEnergyTransactionData(List<String> mpans, LocalDateTime from, LocalDateTime to) {
        ZonedDateTime start = from.atZone(LONDON);
        ZonedDateTime end = to.atZone(LONDON);
        ZonedDateTime now = ZonedDateTime.now(LONDON);
        List<EnergyTransaction> answer = new ArrayList<>();
        transactions.stream().filter(t -> mpans.contains(t.mpan())).forEach(t -> {
            for (long weeks = ChronoUnit.WEEKS.between(t.periodStart(), start) - 1; t.periodStart().plusWeeks(weeks).isBefore(end); weeks++) {
                EnergyTransaction moved = moved(t, weeks);
                if (moved.periodEnd().isAfter(start) && (moved.taskStartTime() == null || !moved.taskStartTime().isAfter(now))) {
                    answer.add(moved);
                }
            }
        });
        return Answers.ok(answer);
    }

    private static EnergyTransaction moved(EnergyTransaction t, long weeks) {
        return new EnergyTransaction(t.mpan(), t.energyParty(), t.energyFlow(), t.secParty(), t.status(), plusWeeks(t.taskStartTime(), weeks),
                plusWeeks(t.taskEndTime(), weeks), plusWeeks(t.periodStart(), weeks), plusWeeks(t.periodEnd(), weeks), t.errorDetail(),
                t.retryCount(), t.expected(), t.energyData() == null ? null : List.copyOf(t.energyData()));
    }

    private static ZonedDateTime plusWeeks(ZonedDateTime time, long weeks) {
        return time == null ? null : time.withZoneSameInstant(LONDON).plusWeeks(weeks);
    }
}
