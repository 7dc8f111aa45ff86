// Stand-in for the maker's CarbonIntensityServices client (uk.co.pelmedor.crm.market.data.hub.service.client).
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.time.LocalDate;
import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensityResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensitySummary;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.GenerationMixResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.NationalGridRegion;

public interface CarbonIntensityServices {

    Call<List<NationalGridRegion>> getNationalGridRegions();

    Call<List<CarbonIntensityResponse>> getCarbonIntensitiesForRegionForPeriod(String dnoRegion, LocalDate from, LocalDate to);

    Call<List<CarbonIntensitySummary>> getCarbonIntensitySummariesForPeriod(String dnoRegion, LocalDate from, LocalDate to);

    Call<List<GenerationMixResponse>> getGenerationMixesForRegionForPeriod(String dnoRegion, LocalDate from, LocalDate to);
}
