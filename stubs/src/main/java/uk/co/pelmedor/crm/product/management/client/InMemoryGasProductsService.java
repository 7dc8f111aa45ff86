// Part of the stand-in back end: the in-memory GasProductsService (gas tariffs and regions rate plans).
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import java.util.Map;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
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
                GasRegionsRatePlans::getRegionPlans, GasRatePlanDetails::getPaymentMethods,
                InMemoryGasProductsService::regionPlan, GasRatePlanAssignmentKey.class);
    }

    /**
     * The stored rate plan of one region of a regions rate plan: the region's plan under the regions
     * rate plan's name, description, property type and status, with the price factors of the plan
     * and of the region added to its own.
     */
    private static GasRatePlan regionPlan(GasRegionsRatePlans ratePlans, GasRatePlanDetails details) {
        GasRatePlan ratePlan = copy(details.getGasRatePlan());
        ratePlan.setName(ratePlans.getName());
        ratePlan.setDescription(ratePlans.getDescription());
        ratePlan.setPropertyType(ratePlans.getPropertyType());
        ratePlan.setStatus(ratePlans.getStatus());
        ratePlan.getPriceFactors().addAll(ratePlans.getPriceFactors());
        ratePlan.getPriceFactors().addAll(details.getRegionalPriceFactors());
        return store(GAS_RATE_PLANS, ratePlan);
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
