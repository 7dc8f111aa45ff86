// Stand-in meter data service: the "electricityMeters" and "gasMeters" of the seed file, found by
// MPRN/MPAN or by the UDPRN of their address.
package uk.co.pelmedor.crm.meter.data.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.common.UtilitySearchResults;

import java.util.List;
import java.util.Objects;

public class InMemoryMeterDataHubServices implements MeterDataHubServices {

    private final List<ElectricityMeter> electricityMeters = SeedData.list("electricityMeters", ElectricityMeter.class);
    private final List<GasMeter> gasMeters = SeedData.list("gasMeters", GasMeter.class);

    @Override
    public Call<ElectricityMeter> getElectricityMeterByMPRN(String mprn) {
        return electricityMeters.stream().filter(m -> Objects.equals(m.getMprn(), mprn)).findFirst()
                .map(m -> Answers.ok(SeedData.copy(m))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<GasMeter> getGasMeterByMPRN(String mprn) {
        return gasMeters.stream().filter(m -> Objects.equals(m.getMprn(), mprn)).findFirst()
                .map(m -> Answers.ok(SeedData.copy(m))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<GasMeter> getGasMeterFromXoserveByMPRN(String mprn) {
        return getGasMeterByMPRN(mprn);
    }

    @Override
    public Call<UtilitySearchResults> lookupViaUDPRN(String udprn) {
        return Answers.ok(new UtilitySearchResults(
                SeedData.copies(electricityMeters.stream().filter(m -> Objects.equals(m.getUdprn(), udprn)).toList()),
                SeedData.copies(gasMeters.stream().filter(m -> Objects.equals(m.getUdprn(), udprn)).toList())));
    }

    /** Replaces the stored meter with the same MPRN and returns a copy of it, or null when there is none. */
    public ElectricityMeter update(ElectricityMeter meter) {
        for (int i = 0; i < electricityMeters.size(); i++) {
            if (Objects.equals(electricityMeters.get(i).getMprn(), meter.getMprn())) {
                electricityMeters.set(i, SeedData.copy(meter));
                return SeedData.copy(meter);
            }
        }
        return null;
    }
}
