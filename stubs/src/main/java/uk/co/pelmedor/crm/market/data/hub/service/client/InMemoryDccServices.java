// Part of the stand-in back end: DccServices on the meter points with an energy subscription, seeded
// under "energySubscriptions", and the DCC energy transactions seeded under "energyTransactions".
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDateTime;
import java.time.ZoneId;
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

    /** The transactions of the meter points whose period overlaps the given London times. */
    @Override
    public Call<List<EnergyTransaction>> getEnergyTransactionData(List<String> mpans, LocalDateTime from, LocalDateTime to) {
        return Answers.ok(new ArrayList<>(transactions.stream()
                .filter(t -> mpans.contains(t.mpan()))
                .filter(t -> t.periodStart().isBefore(to.atZone(LONDON)) && t.periodEnd().isAfter(from.atZone(LONDON)))
                .toList()));
    }
}
