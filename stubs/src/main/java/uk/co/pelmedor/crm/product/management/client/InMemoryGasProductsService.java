// Part of the stand-in back end: the in-memory GasProductsService (gas tariffs and regions rate plans).
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import java.util.Map;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryGasProductsService
        extends InMemoryFuelProductsService<GasTariff, GasRatePlanAssignmentKey, GasRegionsRatePlans, GasRatePlanDetails>
        implements GasProductsService {

    public InMemoryGasProductsService() {
        super(GAS_TARIFFS, GAS_REGIONS_RATE_PLANS, GasTariff::getRatePlanAssignments,
                GasRegionsRatePlans::getRegionPlans, GasRatePlanDetails::getPaymentMethods, GasRatePlanAssignmentKey.class);
    }

    @Override
    public Call<GasTariff> createGasTariff(GasTariff tariff) {
        return createTariff(tariff);
    }

    @Override
    public Call<GasTariff> getGasProductById(String id) {
        return getTariff(id);
    }

    @Override
    public Call<GasTariff> updateGasTariff(GasTariff tariff) {
        return updateTariff(tariff);
    }

    @Override
    public Call<Void> deleteGasTariff(String id) {
        return deleteTariff(id);
    }

    @Override
    public Call<GasTariff> assignGasRatePlans(Map<GasRatePlanAssignmentKey, RatePlanAssignment> assignments, String tariffId) {
        return assignRatePlans(assignments, tariffId);
    }

    @Override
    public Call<GasTariff> assignGasRegionsRatePlansToTariff(String tariffId, String regionsRatePlansId) {
        return assignRegionsRatePlans(tariffId, regionsRatePlansId);
    }

    @Override
    public Call<GasRegionsRatePlans> createGasRegionsRatePlans(GasRegionsRatePlans ratePlans) {
        return createRegionsRatePlans(ratePlans);
    }

    @Override
    public Call<GasRegionsRatePlans> getGasRegionsRatePlans(String id) {
        return getRegionsRatePlans(id);
    }

    @Override
    public Call<List<GasRegionsRatePlans>> getAllGasRegionsRatePlans() {
        return getAllRegionsRatePlans();
    }

    @Override
    public Call<GasRegionsRatePlans> updateGasRegionsRatePlans(GasRegionsRatePlans ratePlans) {
        return updateRegionsRatePlans(ratePlans);
    }
}
