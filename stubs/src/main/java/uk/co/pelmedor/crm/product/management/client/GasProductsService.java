// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.GasProductsService: gas tariffs and regions rate plans.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import java.util.Map;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;

public interface GasProductsService {

    Call<GasTariff> createGasTariff(GasTariff tariff);

    Call<GasTariff> getGasProductById(String id);

    Call<GasTariff> updateGasTariff(GasTariff tariff);

    Call<Void> deleteGasTariff(String id);

    Call<GasTariff> assignGasRatePlans(Map<GasRatePlanAssignmentKey, RatePlanAssignment> assignments, String tariffId);

    Call<GasTariff> assignGasRegionsRatePlansToTariff(String tariffId, String regionsRatePlansId);

    Call<GasRegionsRatePlans> createGasRegionsRatePlans(GasRegionsRatePlans ratePlans);

    Call<GasRegionsRatePlans> getGasRegionsRatePlans(String id);

    Call<List<GasRegionsRatePlans>> getAllGasRegionsRatePlans();

    Call<GasRegionsRatePlans> updateGasRegionsRatePlans(GasRegionsRatePlans ratePlans);
}
