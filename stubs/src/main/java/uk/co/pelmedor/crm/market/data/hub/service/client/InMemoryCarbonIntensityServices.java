// Part of the stand-in back end: CarbonIntensityServices on the regions, half-hourly carbon intensities
// and generation mixes seeded under "nationalGridRegions", "carbonIntensities" and "generationMixes",
// the last two by the DNO region name and dated by SeedDays.
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.common.connection.SeedDays;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensityResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensitySummary;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.GenerationMixResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.NationalGridBaseResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.NationalGridRegion;

public class InMemoryCarbonIntensityServices implements CarbonIntensityServices {

    private static class Intensities extends HashMap<String, List<CarbonIntensityResponse>> {
    }

    private static class Mixes extends HashMap<String, List<GenerationMixResponse>> {
    }

    private final List<NationalGridRegion> regions = SeedData.list("nationalGridRegions", NationalGridRegion.class);
    private final Map<String, List<CarbonIntensityResponse>> intensities =
            Optional.ofNullable(SeedDays.object("carbonIntensities", Intensities.class)).orElseGet(Intensities::new);
    private final Map<String, List<GenerationMixResponse>> mixes = Optional.ofNullable(SeedDays.object("generationMixes", Mixes.class)).orElseGet(Mixes::new);

    private static <T extends NationalGridBaseResponse> List<T> inPeriod(Map<String, List<T>> data, String region, LocalDate from, LocalDate to) {
        return data.getOrDefault(region, List.of()).stream()
                .filter(r -> !r.getFromDateTime().toLocalDate().isBefore(from) && !r.getFromDateTime().toLocalDate().isAfter(to))
                .toList();
    }

    @Override
    public Call<List<NationalGridRegion>> getNationalGridRegions() {
        return Answers.ok(new ArrayList<>(regions));
    }

    @Override
    public Call<List<CarbonIntensityResponse>> getCarbonIntensitiesForRegionForPeriod(String dnoRegion, LocalDate from, LocalDate to) {
        return Answers.ok(SeedData.copies(inPeriod(intensities, dnoRegion, from, to)));
    }

    /** One summary per day of the period that has forecasts: their average, maximum and minimum. */
    @Override
    public Call<List<CarbonIntensitySummary>> getCarbonIntensitySummariesForPeriod(String dnoRegion, LocalDate from, LocalDate to) {
        return Answers.ok(new ArrayList<>(from.datesUntil(to.plusDays(1)).map(day -> {
            IntSummaryStatistics stats = inPeriod(intensities, dnoRegion, day, day).stream()
                    .filter(r -> r.getCarbonIntensity() != null && r.getCarbonIntensity().forecast() != null)
                    .mapToInt(r -> r.getCarbonIntensity().forecast()).summaryStatistics();
            return stats.getCount() == 0 ? null : new CarbonIntensitySummary(day, (int) Math.round(stats.getAverage()), stats.getMax(), stats.getMin());
        }).filter(s -> s != null).toList()));
    }

    @Override
    public Call<List<GenerationMixResponse>> getGenerationMixesForRegionForPeriod(String dnoRegion, LocalDate from, LocalDate to) {
        return Answers.ok(SeedData.copies(inPeriod(mixes, dnoRegion, from, to)));
    }
}
