// Stand-in for the maker's meter data service client (uk.co.pelmedor.crm.meter.data.hub.service.client).
package uk.co.pelmedor.crm.meter.data.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.common.UtilitySearchResults;

public interface MeterDataHubServices {

    Call<ElectricityMeter> getElectricityMeterByMPRN(String mprn);

    Call<GasMeter> getGasMeterByMPRN(String mprn);

    Call<GasMeter> getGasMeterFromXoserveByMPRN(String mprn);

    Call<UtilitySearchResults> lookupViaUDPRN(String udprn);
}
